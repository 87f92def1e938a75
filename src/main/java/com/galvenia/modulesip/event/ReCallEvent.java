/*
 * Carries a SipCallSession and a hangeup flag through EventBusUtil to subscribers of this event
 * type. Neither value has a setter.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;

public class ReCallEvent {
    private SipCallSession sipCallSession;
    /**
     * Stays false unless the two-argument constructor sets it; the one-argument constructor
     * carries only the session.
     */
    private boolean hangeup=false;

    public ReCallEvent(SipCallSession sipCallSession) {
        this.sipCallSession = sipCallSession;
    }

    public ReCallEvent(SipCallSession sipCallSession, boolean hangeup) {
        this.sipCallSession = sipCallSession;
        this.hangeup = hangeup;
    }

    public static void post(ReCallEvent event) {
        EventBusUtil.post(event);
    }

    public SipCallSession getSipCallSession() {
        return sipCallSession;
    }

    public boolean isHangeup() {
        return hangeup;
    }


}
