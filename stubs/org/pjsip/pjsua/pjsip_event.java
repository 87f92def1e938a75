// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** A SIP event passed to callbacks. Holds nothing here. */
public class pjsip_event {
    public pjsip_event() {
    }
}
