package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

import java.io.File;

/**
 * Progress and result of the APK download. type: 0 done (file set), 1 download error, 2 progress,
 * 3 signature mismatch.
 */
public class DownLoadApkEvent {

    private int type;
    private float progress;
    private File file;

    public DownLoadApkEvent(int type, float progress, File file) {
        this.type = type;
        this.progress = progress;
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public float getProgress() {
        return progress;
    }

    public File getFile() {
        return file;
    }

    public static void post(DownLoadApkEvent event) {
        EventBusUtil.post(event);
    }
}
