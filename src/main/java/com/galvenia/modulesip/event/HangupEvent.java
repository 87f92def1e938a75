/*
 * Carries a call id, an integer status and a shouldRestart flag through EventBusUtil. All three
 * are read-only after construction.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**挂断事件
 */

public class HangupEvent {
    private int callId;
    private int status;

    /**
     * Stays false unless the three-argument constructor is used; the two-argument constructor
     * leaves this default in place.
     */
    private boolean shouldRestart = false;

    public HangupEvent(int callId, int status) {
        this.callId = callId;
        this.status = status;
    }

    public HangupEvent(int callId, int status, boolean shouldRestart) {
        this.callId = callId;
        this.status = status;
        this.shouldRestart = shouldRestart;
    }

    public int getCallId() {
        return callId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isShouldRestart() {
        return shouldRestart;
    }

    public static void post(HangupEvent event) {
        EventBusUtil.post(event);
    }
}
