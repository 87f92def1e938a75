/*
 * Lazily starts one shared background looper thread and a Handler bound to it. Both accessors lock
 * on the same class object and call ensureThreadLocked, so the thread is created, started and
 * given its Handler exactly once. getLooper blocks until the started thread has prepared its
 * Looper, so the Handler never receives a null looper.
 */
package com.galvenia.librarycommon.utils;

import android.os.Handler;
import android.support.annotation.UiThread;

public final class ShareThread extends ServiceThread {
    private static ShareThread sInstance;
    private static Handler sHandler;

    private ShareThread() {
        super("android.share", android.os.Process.THREAD_PRIORITY_DEFAULT, true);
    }

    /**
     * Must run while the lock used by get and getHandler is held.
     */
    private static void ensureThreadLocked() {
        if (sInstance == null) {
            sInstance = new ShareThread();
            sInstance.start();
            sHandler = new Handler(sInstance.getLooper());
        }
    }

    public static ShareThread get() {
        synchronized (UiThread.class) {
            ensureThreadLocked();
            return sInstance;
        }
    }

    public static Handler getHandler() {
        synchronized (UiThread.class) {
            ensureThreadLocked();
            return sHandler;
        }
    }
}
