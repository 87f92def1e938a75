// Stand-in for the MTA analytics SDK (com.tencent.stat), not served from Maven Central; the service is discontinued, so nothing is sent.
package com.tencent.stat;

/** Crash callback the app registers with StatCrashReporter. */
public interface StatCrashCallback {
    void onJniNativeCrash(String nativeCrashStacks);

    void onJavaCrash(Thread thread, Throwable throwable);
}
