package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Asks for one quality sample of the call with this id.
 */
public class CollectionInfosEvent {
    private int callId;

    public CollectionInfosEvent(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }

    public static void post(CollectionInfosEvent event) {
        EventBusUtil.post(event);
    }
}
