/*
 * Wraps one SipCallSession in an event object and publishes it through EventBusUtil.post, so
 * subscribers receive the session. The session is fixed at construction and has no setter.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;

/**
 * 添加通话记录数据库
 */

public class AddCallLogEvent {
    private SipCallSession sipCallSession;

    public AddCallLogEvent(SipCallSession sipCallSession) {
        this.sipCallSession = sipCallSession;
    }

    public SipCallSession getSipCallSession() {
        return sipCallSession;
    }

    public static void post(AddCallLogEvent event) {
        EventBusUtil.post(event);
    }

}
