/*
 * Bus event carrying the burn-after-reading flags for one message. SmsService posts it after a
 * send-status change, and SmsChatActivity applies it to the message with the matching packet id.
 */
package com.galvenia.modulesmsui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * 内部短信阅后即焚事件
 */

public class MessageNeedFireEvent {
    private String packetID;          //消息编号
    private int needfire;                //接收端需要即焚
    private int myNeedFire;           //发送端需要即焚

    public MessageNeedFireEvent(String packetID, int needfire, int myNeedFire) {
        this.packetID = packetID;
        this.needfire = needfire;
        this.myNeedFire = myNeedFire;
    }

    public String getPacketID() {
        return packetID;
    }

    public int getNeedfire() {
        return needfire;
    }

    public int getMyNeedFire() {
        return myNeedFire;
    }

    /**
     * Goes through EventBusUtil to registered subscribers; SmsChatActivity handles it on the main
     * thread.
     */
    public static void post(MessageNeedFireEvent messageNeedFireEvent){
        EventBusUtil.post(messageNeedFireEvent);
    }
}
