// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Opaque pointer to a received SIP message (pjsip_rx_data). Holds nothing here. */
public class SWIGTYPE_p_pjsip_rx_data {
    public SWIGTYPE_p_pjsip_rx_data() {
    }
}
