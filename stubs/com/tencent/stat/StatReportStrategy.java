// Stand-in for the MTA analytics SDK (com.tencent.stat), not served from Maven Central; the service is discontinued, so nothing is sent.
package com.tencent.stat;

/** When events would be sent. Only stored by StatConfig. */
public enum StatReportStrategy {
    INSTANT,
    ONLY_WIFI,
    BATCH,
    APP_LAUNCH,
    DEVELOPER,
    PERIOD
}
