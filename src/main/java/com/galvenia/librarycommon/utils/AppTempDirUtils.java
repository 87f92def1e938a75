/*
 * Resolves and caches the temp/longImg folder under the app root directory. It uses the same
 * external-then-internal root lookup as AppDirUtils but keeps its own caches.
 */
package com.galvenia.librarycommon.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 临时文件夹
 */
public class AppTempDirUtils {
    private static String appRootDir ="";
    private static String appLogPath ="";
    private static final String PIIIC_DIR="/temp/longImg";
    public static String getAppRootPath(Context context) {
        if ( ! TextUtils.isEmpty(appRootDir)) {
            return appRootDir;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//有sdcard
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {//路径需要真实存在
                dir = context.getFilesDir();//内部存储/data/data/包名/files
            }
            appRootDir = dir.getParent();
        }else{//无sdcard
            File dir = context.getFilesDir();//内部存储/data/data/包名/files
            appRootDir = dir.getParent();
        }
        return appRootDir;
    }

    public static String getPiiicPath(Context context) {
        if ( ! TextUtils.isEmpty(appLogPath)) {
            return appLogPath;
        }
        File fileDir = new File(getAppRootPath(context),PIIIC_DIR);
        FileUtils.createOrExistsDir(fileDir);
        // The path is cached in the field named appLogPath, so the first call creates the folder
        // and later calls return that string without touching the disk.
        appLogPath = fileDir.getAbsolutePath();
        return appLogPath;
    }
}
