// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Media transport state passed to Callback.on_call_media_transport_state. Holds nothing here. */
public class pjsua_med_tp_state_info {
    public pjsua_med_tp_state_info() {
    }
}
