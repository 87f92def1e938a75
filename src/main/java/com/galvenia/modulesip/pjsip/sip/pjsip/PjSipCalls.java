package com.galvenia.modulesip.pjsip.sip.pjsip;

import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.service.SipService;

import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_info;

/**
 * Brings the app's call sessions in line with what the engine knows of the calls.
 */
public class PjSipCalls {

    private PjSipCalls() {
    }

    /**
     * Copies the engine's view of the session's call into it: state, remote contact, last status
     * and its text, media status and conference slot; the Q.850 cause comes from the event's
     * message when it has one. A call the engine no longer knows is taken as disconnected.
     */
    public static void updateSessionFromPj(SipCallSession session, pjsip_event e, SipService service)
            throws SipService.SameThreadException {
        pjsua_call_info info = new pjsua_call_info();
        if (pjsua.call_get_info(session.getCallId(), info) != pjsua.PJ_SUCCESS) {
            session.applyDisconnect();
            return;
        }
        session.setCallState(info.getState().swigValue());
        session.setRemoteContact(info.getRemote_info().getPtr());
        session.setLastStatusCode(info.getLast_status().swigValue());
        session.setLastStatusComment(info.getLast_status_text().getPtr());
        session.setMediaStatus(info.getMedia_status().swigValue());
        session.setConfPort(info.getConf_slot());
        if (e != null) {
            int reasonCode = pjsua.get_event_reason_code(e);
            if (reasonCode != 0) {
                session.setLastReasonCode(reasonCode);
            }
        }
    }

    /**
     * The call's RTP statistics as JSON with SipInfoBean's keys (mos_value, rx_/tx_ bytes,
     * packets, loss, jitter, tx_rtt_ms, md5_session_feature).
     */
    public static String dumpCallInfo(int callId) throws SipService.SameThreadException {
        return pjsua.call_dump_json(callId);
    }
}
