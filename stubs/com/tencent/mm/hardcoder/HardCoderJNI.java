// Stand-in for Tencent's Hardcoder performance engine (com.tencent.mm.hardcoder), not served from Maven Central;
// its native library can't load on a JVM, so there is no server to connect to and no request is made.
package com.tencent.mm.hardcoder;

/** Performance-boost requests to the system's Hardcoder server. Here the server is never reachable. */
public class HardCoderJNI {

    /** Told whether the connection to the Hardcoder server came up. */
    public interface ConnectStatusCallback {
        void onConnectStatus(boolean isConnect);
    }

    /** Told the result of a request sent to the server. */
    public interface FuncRetCallback {
        void onFuncRet(int callbackType, long requestId, int retCode, int funcId, int dataType, byte[] buffer);
    }

    private HardCoderJNI() {
    }

    /** Address of the Hardcoder server; empty, as no server runs on this host. */
    public static String readServerAddr() {
        return "";
    }

    /**
     * Reports "not connected" to the connect callback straight away and returns 0. Nothing is
     * opened, so later requests are not sent anywhere.
     */
    public static int initHardCoder(String remote, int port, String local, FuncRetCallback funcRetCallback,
                                    ConnectStatusCallback connectStatusCallback) {
        if (connectStatusCallback != null) {
            connectStatusCallback.onConnectStatus(false);
        }
        return 0;
    }

    /** Asks for a CPU/IO/GPU boost; nothing is sent, and 0 is returned. */
    public static int startPerformance(int delayTime, int cpuLevel, int ioLevel, int gpuLevel, int[] bindTids,
                                       int timeout, int scene, long action, int callerTid, String tag) {
        return 0;
    }
}
