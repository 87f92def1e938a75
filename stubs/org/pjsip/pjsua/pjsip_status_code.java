// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/**
 * SIP response status codes: SWIG-style enum class. Only the codes the app uses so far are
 * listed; add more the same way.
 */
public final class pjsip_status_code {
    public static final pjsip_status_code PJSIP_SC_OK = new pjsip_status_code("PJSIP_SC_OK", 200);

    private static final pjsip_status_code[] VALUES = {
            PJSIP_SC_OK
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

    public static pjsip_status_code swigToEnum(int swigValue) {
        for (pjsip_status_code value : VALUES) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsip_status_code.class + " with value " + swigValue);
    }
}
