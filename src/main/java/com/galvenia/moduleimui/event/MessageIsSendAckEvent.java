/*
 * Event that carries a send acknowledgement: user id, packet id and an integer isSend value. All
 * three are fixed at construction, and post forwards the event to EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageIsSendAckEvent {

    private String userId;
    private String packetId;
    private int isSend;

    public MessageIsSendAckEvent(String userId, String packetId, int isSend) {
        this.userId = userId;
        this.packetId = packetId;
        this.isSend = isSend;
    }

    public String getUserId() {
        return userId;
    }

    public String getPacketId() {
        return packetId;
    }

    public int getIsSend() {
        return isSend;
    }

    public static void post(MessageIsSendAckEvent messageIsSendAckEvent){
        EventBusUtil.post(messageIsSendAckEvent);
    }

}
