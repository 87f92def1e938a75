/*
 * Wraps an existing CallEvent by reference and posts it under this distinct event type through
 * EventBusUtil.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class UpdateRealCallEvent {
    private CallEvent callEvent;

    public UpdateRealCallEvent(CallEvent callEvent) {
        this.callEvent = callEvent;
    }

    public CallEvent getCallEvent() {
        return callEvent;
    }

    public static void post(UpdateRealCallEvent event) {
        EventBusUtil.post(event);
    }
}
