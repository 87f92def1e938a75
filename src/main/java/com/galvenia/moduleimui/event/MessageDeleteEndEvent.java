/*
 * Event sent when a message deletion has finished, carrying the position and the packet id. It has
 * the same fields as MessageDeleteEvent, but it is a separate class, so subscribers can tell the
 * two apart.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageDeleteEndEvent {

    private int messagedeleteposition;
    private String packetid;

    public MessageDeleteEndEvent(int messagedeleteposition, String packetid) {
        this.messagedeleteposition = messagedeleteposition;
        this.packetid = packetid;
    }

    public int getMessagedeleteposition() {
        return messagedeleteposition;
    }


    public static void post(MessageDeleteEndEvent messageDeleteEndEvent) {
        EventBusUtil.post(messageDeleteEndEvent);
    }

    public String getPacketid() {
        return packetid;
    }

    @Override
    public String toString() {
        // Produces text such as MessageDeleteEndEvent{messagedeleteposition=3, packetid='a1'}; a
        // null packetid prints as 'null' inside the quotes.
        return "MessageDeleteEndEvent{" +
                "messagedeleteposition=" + messagedeleteposition +
                ", packetid='" + packetid + '\'' +
                '}';
    }
}
