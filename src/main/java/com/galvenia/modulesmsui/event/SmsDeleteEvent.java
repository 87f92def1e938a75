/*
 * Bus event naming a message to delete by packet id and by its index in the chat list.
 * SmsChatActivity finds the row by packet id and uses the index to pick the friend's new last
 * message.
 */
package com.galvenia.modulesmsui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * 消息删除
 */

public class SmsDeleteEvent {
    private String packetID;          //消息编号
    private int position;             //第几个

    public SmsDeleteEvent(String packetID, int position) {
        this.packetID = packetID;
        this.position = position;
    }

    public static void post(SmsDeleteEvent smsDeleteEvent){
        EventBusUtil.post(smsDeleteEvent);
    }

    public String getPacketID() {
        return packetID;
    }

    public int getPosition() {
        return position;
    }
}
