/*
 * Carries one SipCallSession through the event bus: build it with the session, then call the
 * static post, which hands the event to EventBusUtil. The session has no setter.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;

public class AgainCallChangeEvent {
    private SipCallSession sipCallSession;

    public AgainCallChangeEvent(SipCallSession sipCallSession) {
        this.sipCallSession = sipCallSession;
    }

    public SipCallSession getSipCallSession() {
        return sipCallSession;
    }


    public static void post(AgainCallChangeEvent event) {
        EventBusUtil.post(event);
    }
}
