// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/**
 * SIP response status codes: SWIG-style enum class. Only the codes the app and its SIP core deal
 * with are listed; add more the same way.
 */
public final class pjsip_status_code {
    public static final pjsip_status_code PJSIP_SC_TRYING = new pjsip_status_code("PJSIP_SC_TRYING", 100);
    public static final pjsip_status_code PJSIP_SC_RINGING = new pjsip_status_code("PJSIP_SC_RINGING", 180);
    public static final pjsip_status_code PJSIP_SC_PROGRESS = new pjsip_status_code("PJSIP_SC_PROGRESS", 183);
    public static final pjsip_status_code PJSIP_SC_OK = new pjsip_status_code("PJSIP_SC_OK", 200);
    public static final pjsip_status_code PJSIP_SC_UNAUTHORIZED = new pjsip_status_code("PJSIP_SC_UNAUTHORIZED", 401);
    public static final pjsip_status_code PJSIP_SC_FORBIDDEN = new pjsip_status_code("PJSIP_SC_FORBIDDEN", 403);
    public static final pjsip_status_code PJSIP_SC_NOT_FOUND = new pjsip_status_code("PJSIP_SC_NOT_FOUND", 404);
    public static final pjsip_status_code PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED = new pjsip_status_code("PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED", 407);
    public static final pjsip_status_code PJSIP_SC_REQUEST_TIMEOUT = new pjsip_status_code("PJSIP_SC_REQUEST_TIMEOUT", 408);
    public static final pjsip_status_code PJSIP_SC_TEMPORARILY_UNAVAILABLE = new pjsip_status_code("PJSIP_SC_TEMPORARILY_UNAVAILABLE", 480);
    public static final pjsip_status_code PJSIP_SC_BUSY_HERE = new pjsip_status_code("PJSIP_SC_BUSY_HERE", 486);
    public static final pjsip_status_code PJSIP_SC_REQUEST_TERMINATED = new pjsip_status_code("PJSIP_SC_REQUEST_TERMINATED", 487);
    public static final pjsip_status_code PJSIP_SC_INTERNAL_SERVER_ERROR = new pjsip_status_code("PJSIP_SC_INTERNAL_SERVER_ERROR", 500);
    public static final pjsip_status_code PJSIP_SC_SERVICE_UNAVAILABLE = new pjsip_status_code("PJSIP_SC_SERVICE_UNAVAILABLE", 503);
    public static final pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code("PJSIP_SC_DECLINE", 603);

    private static final pjsip_status_code[] VALUES = {
            PJSIP_SC_TRYING, PJSIP_SC_RINGING, PJSIP_SC_PROGRESS,
            PJSIP_SC_OK, PJSIP_SC_UNAUTHORIZED, PJSIP_SC_FORBIDDEN,
            PJSIP_SC_NOT_FOUND, PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED, PJSIP_SC_REQUEST_TIMEOUT,
            PJSIP_SC_TEMPORARILY_UNAVAILABLE, PJSIP_SC_BUSY_HERE, PJSIP_SC_REQUEST_TERMINATED,
            PJSIP_SC_INTERNAL_SERVER_ERROR, PJSIP_SC_SERVICE_UNAVAILABLE, PJSIP_SC_DECLINE
    };

    private final String swigName;
    private final int swigValue;

    private pjsip_status_code(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
    }

    public int swigValue() {
        return swigValue;
    }

    @Override
    public String toString() {
        return swigName;
    }

    /**
     * Any code missing from VALUES, such as 181 or 488, makes this throw IllegalArgumentException
     * in this stub, while the real binding defines those codes and maps them.
     */
    public static pjsip_status_code swigToEnum(int swigValue) {
        for (pjsip_status_code value : VALUES) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsip_status_code.class + " with value " + swigValue);
    }
}
