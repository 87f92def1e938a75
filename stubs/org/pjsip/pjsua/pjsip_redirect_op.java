// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** What to do with a redirect (3xx) response: SWIG-style enum class. */
public final class pjsip_redirect_op {
    public static final pjsip_redirect_op PJSIP_REDIRECT_REJECT = new pjsip_redirect_op("PJSIP_REDIRECT_REJECT", 0);
    public static final pjsip_redirect_op PJSIP_REDIRECT_ACCEPT = new pjsip_redirect_op("PJSIP_REDIRECT_ACCEPT", 1);
    public static final pjsip_redirect_op PJSIP_REDIRECT_ACCEPT_REPLACE = new pjsip_redirect_op("PJSIP_REDIRECT_ACCEPT_REPLACE", 2);
    public static final pjsip_redirect_op PJSIP_REDIRECT_PENDING = new pjsip_redirect_op("PJSIP_REDIRECT_PENDING", 3);
    public static final pjsip_redirect_op PJSIP_REDIRECT_STOP = new pjsip_redirect_op("PJSIP_REDIRECT_STOP", 4);

    private static final pjsip_redirect_op[] VALUES = {
            PJSIP_REDIRECT_REJECT, PJSIP_REDIRECT_ACCEPT, PJSIP_REDIRECT_ACCEPT_REPLACE,
            PJSIP_REDIRECT_PENDING, PJSIP_REDIRECT_STOP
    };

    private final String swigName;
    private final int swigValue;

    private pjsip_redirect_op(String swigName, int swigValue) {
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

    public static pjsip_redirect_op swigToEnum(int swigValue) {
        for (pjsip_redirect_op value : VALUES) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsip_redirect_op.class + " with value " + swigValue);
    }
}
