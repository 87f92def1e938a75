// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Media settings handed to pjsua.init. The app keeps the defaults, so it holds nothing here. */
public class pjsua_media_config {
    public pjsua_media_config() {
    }
}
