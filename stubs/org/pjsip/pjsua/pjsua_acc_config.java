// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Configuration of a SIP account handed to pjsua.acc_add / acc_modify. */
public class pjsua_acc_config {
    private pj_str_t id = new pj_str_t();
    private pj_str_t reg_uri = new pj_str_t();
    private long reg_timeout;
    private long proxy_cnt;
    private pj_str_t[] proxy;
    private long cred_count;
    private pjsip_cred_info[] cred_info;

    public pjsua_acc_config() {
    }

    public void setId(pj_str_t value) {
        id = value;
    }

    public pj_str_t getId() {
        return id;
    }

    public void setReg_uri(pj_str_t value) {
        reg_uri = value;
    }

    public pj_str_t getReg_uri() {
        return reg_uri;
    }

    public void setReg_timeout(long value) {
        reg_timeout = value;
    }

    public long getReg_timeout() {
        return reg_timeout;
    }

    public void setProxy_cnt(long value) {
        proxy_cnt = value;
    }

    public long getProxy_cnt() {
        return proxy_cnt;
    }

    public void setProxy(pj_str_t[] value) {
        proxy = value;
    }

    public pj_str_t[] getProxy() {
        return proxy;
    }

    public void setCred_count(long value) {
        cred_count = value;
    }

    public long getCred_count() {
        return cred_count;
    }

    public void setCred_info(pjsip_cred_info[] value) {
        cred_info = value;
    }

    public pjsip_cred_info[] getCred_info() {
        return cred_info;
    }
}
