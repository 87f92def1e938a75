/*
 * Event that carries a message's packet id and three integer flags: needfire, isSend and
 * myneedfire. The flags are passed to subscribers unchanged, and post forwards the event to
 * EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageIsFireEvent {

    private String packetId;
    private int needfire;
    private int isSend;
    private int myneedfire;

    /**
     * isSend sits between the two fire flags, so putting any of the three ints in the wrong
     * position still compiles.
     */
    public MessageIsFireEvent(String packetId, int needfire, int isSend,int myneedfire) {
        this.packetId = packetId;
        this.needfire = needfire;
        this.isSend = isSend;
        this.myneedfire =myneedfire;
    }

    public static void post(MessageIsFireEvent messageIsFireEvent) {
        EventBusUtil.post(messageIsFireEvent);
    }

    public String getPacketId() {
        return packetId;
    }

    public int getIsSend() {
        return isSend;
    }

    public int getNeedfire() {
        return needfire;
    }

    public int getMyneedfire() {
        return myneedfire;
    }
}
