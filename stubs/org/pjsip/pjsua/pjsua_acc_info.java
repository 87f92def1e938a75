// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** What the engine knows of one account (pjsua_acc_info); filled by pjsua.acc_get_info. expires is the registration's remaining lifetime in seconds, 0 or less when not registered. */
public class pjsua_acc_info {
    private pjsip_status_code status = pjsip_status_code.PJSIP_SC_TRYING;
    private pj_str_t status_text = new pj_str_t();
    private int expires;

    public pjsua_acc_info() {
    }

    public void setStatus(pjsip_status_code value) {
        status = value;
    }

    public pjsip_status_code getStatus() {
        return status;
    }

    public void setStatus_text(pj_str_t value) {
        status_text = value;
    }

    public pj_str_t getStatus_text() {
        return status_text;
    }

    public void setExpires(int value) {
        expires = value;
    }

    public int getExpires() {
        return expires;
    }
}
