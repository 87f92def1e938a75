/*
 * Carries one call id, set at construction, through EventBusUtil so a subscriber can act on that
 * specific call.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**数据库callLog 某条呼出记录的状态改为错误
 */

public class UpdateCallErrorEvent {
    private int callId;

    public UpdateCallErrorEvent(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }

    public static void post(UpdateCallErrorEvent event) {
        EventBusUtil.post(event);
    }
}
