/*
 * A HandlerThread built with a name and a priority that also keeps an allowIo flag. run defers
 * unchanged to HandlerThread, which prepares a Looper and loops until quit.
 */
package com.galvenia.librarycommon.utils;

import android.os.HandlerThread;

public class ServiceThread extends HandlerThread {
    private static final String TAG = "ServiceThread";
    private final boolean mAllowIo;

    public ServiceThread(String name, int priority, boolean allowIo) {
        super(name, priority);
        mAllowIo = allowIo;
    }

    @Override
    public void run() {
        super.run();
    }
}
