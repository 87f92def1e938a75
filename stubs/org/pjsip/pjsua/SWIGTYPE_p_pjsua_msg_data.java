// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Opaque pointer to extra headers and body for an outgoing request (pjsua_msg_data). Holds nothing here. */
public class SWIGTYPE_p_pjsua_msg_data {
    public SWIGTYPE_p_pjsua_msg_data() {
    }
}
