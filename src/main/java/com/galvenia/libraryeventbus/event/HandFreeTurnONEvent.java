package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Hands-free was turned on in a call. id is the peer's user id, or the room id for a multi-chat.
 */
public class HandFreeTurnONEvent {

    private String id;
    private boolean isMutiChat;

    public HandFreeTurnONEvent(String id, boolean isMutiChat) {
        this.id = id;
        this.isMutiChat = isMutiChat;
    }

    public String getId() {
        return id;
    }

    public boolean isMutiChat() {
        return isMutiChat;
    }

    public static void post(HandFreeTurnONEvent event) {
        EventBusUtil.post(event);
    }
}
