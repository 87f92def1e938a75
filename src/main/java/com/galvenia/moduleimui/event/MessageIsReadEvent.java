/*
 * Event that carries a message's packet id with its isSend and needfire integers. It is sent
 * through EventBusUtil.post, and isSend is the only value that can be changed after construction.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageIsReadEvent {

    private String packetId;
    private int isSend;
    private int needfire;

    public MessageIsReadEvent(String packetId,int isSend,int needfire) {
        this.packetId = packetId;
        this.isSend = isSend;
        this.needfire = needfire;
    }

    public String getPacketId() {
        return packetId;
    }

    public static void post(MessageIsReadEvent messageIsReadEvent) {
        EventBusUtil.post(messageIsReadEvent);
    }

    public int getIsSend() {
        return isSend;
    }

    /**
     * Changes the value held by this instance, so any other code holding the same reference sees
     * the new value.
     */
    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getNeedfire() {
        return needfire;
    }
}
