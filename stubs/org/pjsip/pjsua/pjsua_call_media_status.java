// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Media status of a call: SWIG-style enum class. */
public final class pjsua_call_media_status {
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_NONE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_NONE", 0);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_ACTIVE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ACTIVE", 1);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_LOCAL_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_LOCAL_HOLD", 2);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_REMOTE_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_REMOTE_HOLD", 3);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_ERROR = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ERROR", 4);

    private static final pjsua_call_media_status[] VALUES = {
            PJSUA_CALL_MEDIA_NONE, PJSUA_CALL_MEDIA_ACTIVE, PJSUA_CALL_MEDIA_LOCAL_HOLD, PJSUA_CALL_MEDIA_REMOTE_HOLD, PJSUA_CALL_MEDIA_ERROR
    };

    private final String swigName;
    private final int swigValue;

    private pjsua_call_media_status(String swigName, int swigValue) {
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

    public static pjsua_call_media_status swigToEnum(int swigValue) {
        for (pjsua_call_media_status value : VALUES) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsua_call_media_status.class + " with value " + swigValue);
    }
}
