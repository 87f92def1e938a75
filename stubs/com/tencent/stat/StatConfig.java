// Stand-in for the MTA analytics SDK (com.tencent.stat), not served from Maven Central; the service is discontinued, so nothing is sent.
package com.tencent.stat;

/** Holds the configuration the app sets; nothing reads it to send data. */
public class StatConfig {
    private static volatile boolean debugEnable;
    private static volatile StatReportStrategy statSendStrategy = StatReportStrategy.APP_LAUNCH;
    private static volatile int sendPeriodMinutes;

    private StatConfig() {
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        statSendStrategy = strategy;
    }

    public static StatReportStrategy getStatSendStrategy() {
        return statSendStrategy;
    }

    public static void setSendPeriodMinutes(int minutes) {
        sendPeriodMinutes = minutes;
    }

    public static int getSendPeriodMinutes() {
        return sendPeriodMinutes;
    }
}
