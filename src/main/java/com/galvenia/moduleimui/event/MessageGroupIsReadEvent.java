package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A receipt for one of the user's messages in a group came in: id is the group's id, packetId
 * the message's.
 */
public class MessageGroupIsReadEvent {

    private String id;
    private String packetId;

    public MessageGroupIsReadEvent(String id, String packetId) {
        this.id = id;
        this.packetId = packetId;
    }

    public static void post(MessageGroupIsReadEvent event) {
        EventBusUtil.post(event);
    }

    public String getId() {
        return id;
    }

    public String getPacketId() {
        return packetId;
    }
}
