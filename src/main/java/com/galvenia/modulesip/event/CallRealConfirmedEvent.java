/*
 * Carries one call id, fixed at construction, through EventBusUtil to subscribers of this event
 * type.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class CallRealConfirmedEvent {
    private int callId;


    public CallRealConfirmedEvent(int callId) {
        this.callId = callId;

    }

    public int getCallId() {
        return callId;
    }


    public static void post(CallRealConfirmedEvent event) {
        EventBusUtil.post(event);
    }
}
