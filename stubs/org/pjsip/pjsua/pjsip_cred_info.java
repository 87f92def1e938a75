// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** One credential of an account (realm, scheme, user name and secret; data_type 0 is a plain password). */
public class pjsip_cred_info {
    private pj_str_t realm = new pj_str_t();
    private pj_str_t scheme = new pj_str_t();
    private pj_str_t username = new pj_str_t();
    private int data_type;
    private pj_str_t data = new pj_str_t();

    public pjsip_cred_info() {
    }

    public void setRealm(pj_str_t value) {
        realm = value;
    }

    public pj_str_t getRealm() {
        return realm;
    }

    public void setScheme(pj_str_t value) {
        scheme = value;
    }

    public pj_str_t getScheme() {
        return scheme;
    }

    public void setUsername(pj_str_t value) {
        username = value;
    }

    public pj_str_t getUsername() {
        return username;
    }

    public void setData_type(int value) {
        data_type = value;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData(pj_str_t value) {
        data = value;
    }

    public pj_str_t getData() {
        return data;
    }
}
