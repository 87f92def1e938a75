// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

import java.util.HashMap;
import java.util.Map;

/**
 * Static functions of the pjsua library. No SIP stack runs behind them: nothing is sent, no
 * registrar or peer answers, no audio flows, and no callback fires on its own. Calls that would
 * reach native code do nothing and return PJ_SUCCESS (0), or a plain value (an id, an empty
 * statistic, "no sound device active").
 *
 * What the engine would know is kept as plain tables: the callback object, the accounts added
 * (with the registration info the engine would report) and the calls made (with their call
 * info), each id the lowest free slot. acc_add and call_make_call put an entry with what the app
 * handed over; nothing changes an entry afterwards except the engine_set_* methods, through which code playing the engine and the
 * network (tests) says what the engine would report before it fires a callback on the object
 * from getCallbackObject.
 */
public class pjsua {
    /** pj_status_t of success. */
    public static final int PJ_SUCCESS = 0;
    /** pj_status_t of an invalid argument, e.g. an unknown account or call id. */
    public static final int PJ_EINVAL = 70004;

    private static Callback callback;
    private static final Map<Integer, pjsua_acc_info> accounts = new HashMap<>();
    private static final Map<Integer, pjsua_call_info> calls = new HashMap<>();

    private pjsua() {
    }

    /** Ids are slots: the lowest one not taken. */
    private static int freeId(Map<Integer, ?> table) {
        int id = 0;
        while (table.containsKey(id)) {
            id++;
        }
        return id;
    }

    /** Sets the object the engine calls back into (one per process). */
    public static synchronized void setCallbackObject(Callback callbackObject) {
        callback = callbackObject;
    }

    /** The object set by setCallbackObject; null before that and after destroy. */
    public static synchronized Callback getCallbackObject() {
        return callback;
    }

    /** Creates the engine instance. */
    public static int create() {
        return PJ_SUCCESS;
    }

    public static void config_default(pjsua_config cfg) {
    }

    public static void logging_config_default(pjsua_logging_config cfg) {
    }

    public static void media_config_default(pjsua_media_config cfg) {
    }

    public static void transport_config_default(pjsua_transport_config cfg) {
    }

    public static void acc_config_default(pjsua_acc_config cfg) {
    }

    /** Initialises the engine with the given settings. */
    public static int init(pjsua_config ua_cfg, pjsua_logging_config log_cfg, pjsua_media_config media_cfg) {
        return PJ_SUCCESS;
    }

    /** Opens a SIP transport; its id goes to p_id[0] (the type's value here). */
    public static int transport_create(pjsip_transport_type_e type, pjsua_transport_config cfg, int[] p_id) {
        if (p_id != null && p_id.length > 0) {
            p_id[0] = type.swigValue();
        }
        return PJ_SUCCESS;
    }

    /** Starts the engine. */
    public static int start() {
        return PJ_SUCCESS;
    }

    /** Shuts the engine down: its accounts, calls and callback object are gone. */
    public static synchronized int destroy() {
        callback = null;
        accounts.clear();
        calls.clear();
        return PJ_SUCCESS;
    }

    /** Adds an account; its id goes to p_acc_id[0]. The engine reports it as trying to register. */
    public static synchronized int acc_add(pjsua_acc_config cfg, int is_default, int[] p_acc_id) {
        int accId = freeId(accounts);
        pjsua_acc_info info = new pjsua_acc_info();
        info.setStatus(pjsip_status_code.PJSIP_SC_TRYING);
        accounts.put(accId, info);
        if (p_acc_id != null && p_acc_id.length > 0) {
            p_acc_id[0] = accId;
        }
        return PJ_SUCCESS;
    }

    public static synchronized int acc_modify(int acc_id, pjsua_acc_config cfg) {
        return accounts.containsKey(acc_id) ? PJ_SUCCESS : PJ_EINVAL;
    }

    public static synchronized int acc_del(int acc_id) {
        return accounts.remove(acc_id) != null ? PJ_SUCCESS : PJ_EINVAL;
    }

    /** Starts (renew 1) or ends (renew 0) the account's registration; the outcome would come in on_reg_state. */
    public static synchronized int acc_set_registration(int acc_id, int renew) {
        return accounts.containsKey(acc_id) ? PJ_SUCCESS : PJ_EINVAL;
    }

    /** Copies what the engine reports for the account into info. */
    public static synchronized int acc_get_info(int acc_id, pjsua_acc_info info) {
        pjsua_acc_info known = accounts.get(acc_id);
        if (known == null) {
            return PJ_EINVAL;
        }
        info.setStatus(known.getStatus());
        info.setStatus_text(known.getStatus_text());
        info.setExpires(known.getExpires());
        return PJ_SUCCESS;
    }

    /**
     * Makes a call from the account to dst_uri; user_data is carried into the INVITE by this
     * binding. The new call's id goes to p_call_id[0]; the engine reports it as calling dst_uri.
     */
    public static synchronized int call_make_call(int acc_id, pj_str_t dst_uri, long options, byte[] user_data,
                                                  SWIGTYPE_p_pjsua_msg_data msg_data, int[] p_call_id) {
        if (!accounts.containsKey(acc_id)) {
            return PJ_EINVAL;
        }
        int callId = freeId(calls);
        pjsua_call_info info = new pjsua_call_info();
        info.setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        info.setRemote_info(dst_uri);
        calls.put(callId, info);
        if (p_call_id != null && p_call_id.length > 0) {
            p_call_id[0] = callId;
        }
        return PJ_SUCCESS;
    }

    /** Answers an incoming call with the status code (180 ringing, 200 accept, ...). */
    public static synchronized int call_answer(int call_id, long code, pj_str_t reason, SWIGTYPE_p_pjsua_msg_data msg_data) {
        return calls.containsKey(call_id) ? PJ_SUCCESS : PJ_EINVAL;
    }

    /** Ends a call with the status code (0 = the engine picks one). */
    public static synchronized int call_hangup(int call_id, long code, pj_str_t reason, SWIGTYPE_p_pjsua_msg_data msg_data) {
        return calls.containsKey(call_id) ? PJ_SUCCESS : PJ_EINVAL;
    }

    public static synchronized int call_set_hold(int call_id, SWIGTYPE_p_pjsua_msg_data msg_data) {
        return calls.containsKey(call_id) ? PJ_SUCCESS : PJ_EINVAL;
    }

    /** Copies what the engine reports for the call into info. */
    public static synchronized int call_get_info(int call_id, pjsua_call_info info) {
        pjsua_call_info known = calls.get(call_id);
        if (known == null) {
            return PJ_EINVAL;
        }
        info.setState(known.getState());
        info.setLast_status(known.getLast_status());
        info.setLast_status_text(known.getLast_status_text());
        info.setMedia_status(known.getMedia_status());
        info.setConf_slot(known.getConf_slot());
        info.setRemote_info(known.getRemote_info());
        return PJ_SUCCESS;
    }

    /**
     * This binding's RTP statistics of a call as a JSON object (mos_value, rx_ and tx_ counters,
     * md5_session_feature). No media flows here, so the object is empty.
     */
    public static String call_dump_json(int call_id) {
        return "{}";
    }

    /** This binding's reading of the Q.850 cause (Reason header) in an event's message; 0 when there is none. */
    public static int get_event_reason_code(pjsip_event e) {
        return 0;
    }

    /** Native default handling of a call state change. */
    public static void css_on_call_state(int call_id, pjsip_event e) {
    }

    /** Native default handling of a call media state change. */
    public static void css_on_call_media_state(int call_id) {
    }

    /** Connects conference port source to sink (one direction). */
    public static int conf_connect(int source, int sink) {
        return 0;
    }

    /** Disconnects conference port source from sink (one direction). */
    public static int conf_disconnect(int source, int sink) {
        return 0;
    }

    public static int conf_adjust_tx_level(int slot, float level) {
        return PJ_SUCCESS;
    }

    public static int conf_adjust_rx_level(int slot, float level) {
        return PJ_SUCCESS;
    }

    /** Runs the engine without a sound device. */
    public static int set_no_snd_dev() {
        return PJ_SUCCESS;
    }

    /** Selects the sound devices (-1 = the default ones). */
    public static int set_snd_dev(int capture_dev, int playback_dev) {
        return PJ_SUCCESS;
    }

    /** Whether the sound device is open: 1 or 0. Nothing opens it here. */
    public static int snd_is_active() {
        return 0;
    }

    /** Sets the echo canceller's tail length and options (this binding's mode values 10/20). */
    public static int set_ec(long tail_ms, long options) {
        return PJ_SUCCESS;
    }

    /** pjlib's log level. */
    public static void pj_log_set_level(int level) {
    }

    /** This binding's media encryption mode. */
    public static int set_encrypt_mode(int mode) {
        return PJ_SUCCESS;
    }

    /** This binding's hash mode for the media keys. */
    public static int set_hash_mode(int mode) {
        return PJ_SUCCESS;
    }

    /** This binding's notice that the call (or -1, none) ended in error, so its resources get freed. */
    public static int update_call_error(int call_id) {
        return PJ_SUCCESS;
    }

    /** This binding's switch of the audio path to the device's secure voice mode. */
    public static int open_secure_mode() {
        return PJ_SUCCESS;
    }

    /** Fires the native timer entry that the app scheduled through Callback.timer_schedule. */
    public static int pj_timer_fire(int entry_id) {
        return 0;
    }

    /** A pj_str_t holding a copy of the given text. */
    public static pj_str_t pj_str_copy(String str) {
        pj_str_t result = new pj_str_t();
        result.setPtr(str);
        return result;
    }

    /** What the engine reports for the account from now on (as a registrar's answer would set it). */
    public static synchronized void engine_set_acc_info(int acc_id, pjsua_acc_info info) {
        accounts.put(acc_id, info);
    }

    /** What the engine reports for the call from now on (as the peer's answers would set it). */
    public static synchronized void engine_set_call_info(int call_id, pjsua_call_info info) {
        calls.put(call_id, info);
    }
}
