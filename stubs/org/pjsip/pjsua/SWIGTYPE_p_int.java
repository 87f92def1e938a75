// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Opaque pointer to a native int (an in/out argument of a callback). Holds nothing here. */
public class SWIGTYPE_p_int {
    public SWIGTYPE_p_int() {
    }
}
