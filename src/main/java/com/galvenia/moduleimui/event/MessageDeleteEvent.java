/*
 * Event that carries a message deletion's position and packet id. It is sent through
 * EventBusUtil.post and is a separate type from MessageDeleteEndEvent, so subscribers to one do
 * not receive the other.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageDeleteEvent {

    private int messagedeleteposition;
    private String packetid;

    public MessageDeleteEvent(int messagedeleteposition, String packetid) {
        this.messagedeleteposition = messagedeleteposition;
        this.packetid = packetid;
    }

    public int getMessagedeleteposition() {
        return messagedeleteposition;
    }


    public static void post(MessageDeleteEvent messageDeleteEvent) {
        EventBusUtil.post(messageDeleteEvent);
    }

    public String getPacketid() {
        return packetid;
    }

    @Override
    public String toString() {
        // Produces text such as MessageDeleteEvent{messagedeleteposition=0, packetid='x'}, which
        // makes log lines easy to read.
        return "MessageDeleteEvent{" +
                "messagedeleteposition=" + messagedeleteposition +
                ", packetid='" + packetid + '\'' +
                '}';
    }
}
