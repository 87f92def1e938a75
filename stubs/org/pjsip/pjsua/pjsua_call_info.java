// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** What the engine knows of one call (pjsua_call_info); filled by pjsua.call_get_info. */
public class pjsua_call_info {
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    /**
     * A new object here reports last_status 200 and conf_slot -1, while the real binding
     * zero-fills a new struct.
     */
    private pjsip_status_code last_status = pjsip_status_code.PJSIP_SC_OK;
    private pj_str_t last_status_text = new pj_str_t();
    private pjsua_call_media_status media_status = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    private int conf_slot = -1;
    private pj_str_t remote_info = new pj_str_t();

    public pjsua_call_info() {
    }

    public void setState(pjsip_inv_state value) {
        state = value;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public void setLast_status(pjsip_status_code value) {
        last_status = value;
    }

    public pjsip_status_code getLast_status() {
        return last_status;
    }

    public void setLast_status_text(pj_str_t value) {
        last_status_text = value;
    }

    public pj_str_t getLast_status_text() {
        return last_status_text;
    }

    public void setMedia_status(pjsua_call_media_status value) {
        media_status = value;
    }

    public pjsua_call_media_status getMedia_status() {
        return media_status;
    }

    public void setConf_slot(int value) {
        conf_slot = value;
    }

    public int getConf_slot() {
        return conf_slot;
    }

    public void setRemote_info(pj_str_t value) {
        remote_info = value;
    }

    public pj_str_t getRemote_info() {
        return remote_info;
    }
}
