// Stand-in for the MTA analytics SDK (com.tencent.stat), not served from Maven Central; the service is discontinued, so nothing is sent.
package com.tencent.stat;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Crash reporting settings. No uncaught-exception handler or native handler is installed, so the
 * registered callbacks are kept but never called, and no crash is reported.
 */
public class StatCrashReporter {
    private static StatCrashReporter instance;

    private volatile boolean javaCrashHandlerStatus;
    private volatile boolean jniNativeCrashStatus;
    private final List<StatCrashCallback> callbacks = new CopyOnWriteArrayList<>();

    private StatCrashReporter() {
    }

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (instance == null) {
            instance = new StatCrashReporter();
        }
        return instance;
    }

    public void setJavaCrashHandlerStatus(boolean enable) {
        javaCrashHandlerStatus = enable;
    }

    public boolean getJavaCrashHandlerStatus() {
        return javaCrashHandlerStatus;
    }

    public void setJniNativeCrashStatus(boolean enable) {
        jniNativeCrashStatus = enable;
    }

    public boolean getJniNativeCrashStatus() {
        return jniNativeCrashStatus;
    }

    public void addCrashCallback(StatCrashCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }
}
