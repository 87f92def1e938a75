/*
 * Carries one SipCallSession, set at construction and never reassigned, through EventBusUtil to
 * any subscriber registered for this event type.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;

public class CallChangeEvent {
    private SipCallSession sipCallSession;

    public CallChangeEvent(SipCallSession sipCallSession) {
        this.sipCallSession = sipCallSession;
    }

    public SipCallSession getSipCallSession() {
        return sipCallSession;
    }


    public static void post(CallChangeEvent event) {
        EventBusUtil.post(event);
    }
}
