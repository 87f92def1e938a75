/*
 * Wraps an existing CallEvent so it can be posted as a separate event type through EventBusUtil;
 * the wrapped object is held by reference.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class RealCallEvent {
    private CallEvent callEvent;

    public RealCallEvent(CallEvent callEvent) {
        this.callEvent = callEvent;
    }

    public CallEvent getCallEvent() {
        return callEvent;
    }

    public static void post(RealCallEvent event) {
        EventBusUtil.post(event);
    }
}
