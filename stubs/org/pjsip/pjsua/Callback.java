// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/**
 * Callbacks from the SIP engine to Java; the app subclasses this and overrides what it needs.
 * The defaults do nothing, and return 0, an empty string, or "stop" for redirects. The engine
 * does not run here, so nothing calls them on its own.
 */
public class Callback {

    public Callback() {
    }

    public void on_call_state(int call_id, pjsip_event e) {
    }

    public void on_incoming_call(int acc_id, int call_id, SWIGTYPE_p_pjsip_rx_data rdata) {
    }

    public void on_call_tsx_state(int call_id, SWIGTYPE_p_pjsip_transaction tsx, pjsip_event e) {
    }

    public void on_call_media_state(int call_id) {
    }

    public void on_call_media_transport_state(int call_id, pjsua_med_tp_state_info info) {
    }

    public void on_call_transfer_status(int call_id, int st_code, pj_str_t st_text, int final_,
                                        SWIGTYPE_p_int p_cont) {
    }

    public pjsip_redirect_op on_call_redirected(int call_id, pj_str_t target) {
        return pjsip_redirect_op.PJSIP_REDIRECT_STOP;
    }

    public void on_reg_state(int acc_id) {
    }

    public void on_buddy_state(int buddy_id) {
    }

    public void on_pager(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime_type,
                         pj_str_t body) {
    }

    public void on_pager_status(int call_id, pj_str_t to, pj_str_t body, pjsip_status_code status,
                                pj_str_t reason) {
    }

    public void on_mwi_info(int acc_id, pj_str_t mime_type, pj_str_t body) {
    }

    public void on_nat_detect(pj_stun_nat_detect_result res) {
    }

    public int on_validate_audio_clock_rate(int clock_rate) {
        return 0;
    }

    public void on_transport_state(int state) {
    }

    public int on_set_micro_source() {
        return 0;
    }

    public int timer_schedule(int timer_type, int entry_id, int msec_delay) {
        return 0;
    }

    public int timer_cancel(int timer_type, int entry_id) {
        return 0;
    }

    public pj_str_t get_invite_user_param(pj_str_t remote_uri) {
        return new pj_str_t();
    }

    public void on_setup_audio(int before_init) {
    }

    public void on_teardown_audio() {
    }

    public void on_rtp_state(int call_id, int state) {
    }
}
