// Stand-in for the Huawei Mobile Services SDK (com.huawei.hms), not served from Maven Central; HMS is not installed on this host, so connecting fails and no token is given.
package com.huawei.hms.api;

/** Why a connection to HMS failed. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    /** HMS is not installed. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
