/*
 * Pairs a call id with an integer status and posts them together through EventBusUtil. Neither
 * value can change after construction.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**接听
 */

public class AnserEvent {
    private int callId;
    private int status;

    public AnserEvent(int callId, int status) {
        this.callId = callId;
        this.status=status;
    }

    public int getCallId() {
        return callId;
    }

    public int getStatus() {
        return status;
    }

    public static void post(AnserEvent event) {
        EventBusUtil.post(event);
    }
}
