// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** User agent settings handed to pjsua.init. */
public class pjsua_config {
    private pj_str_t user_agent = new pj_str_t();

    public pjsua_config() {
    }

    public void setUser_agent(pj_str_t value) {
        user_agent = value;
    }

    public pj_str_t getUser_agent() {
        return user_agent;
    }
}
