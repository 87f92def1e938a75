/*
 * Event that carries a message acknowledgement: the user id, the message's packet id and an
 * integer status. The fields are fixed at construction, and post forwards the event to
 * EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageAckEvent {

    private String userId;
    private String packetId;
    private int status;

    public MessageAckEvent(String userId, String packetId, int status) {
        this.userId = userId;
        this.packetId = packetId;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getPacketId() {
        return packetId;
    }

    public int getStatus() {
        return status;
    }

    public static void post(MessageAckEvent messageAckEvent) {
        EventBusUtil.post(messageAckEvent);
    }
}
