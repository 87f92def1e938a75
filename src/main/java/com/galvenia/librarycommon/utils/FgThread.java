package com.galvenia.librarycommon.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared background thread with a looper, for short jobs that must run in order.
 */
public class FgThread {
    private static HandlerThread sThread;
    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sThread = new HandlerThread("FgThread");
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
        return sHandler;
    }
}
