/*
 * Bus event reporting a new send status for one message, posted by SmsService. userId holds the
 * peer's phone number, which SmsChatActivity compares with its friend to ignore other chats before
 * matching messageId to a packet id.
 */
package com.galvenia.modulesmsui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 *消息状态改变时候发送
 */

public class MessageStatusChangeEvent {
    private String userId;
    private String messageId;
    private int   status;

    public MessageStatusChangeEvent(String userId, String messageId, int status) {
        this.userId = userId;
        this.messageId = messageId;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getStatus() {
        return status;
    }

    public static void post(MessageStatusChangeEvent messageStatusChangeEvent){
        EventBusUtil.post(messageStatusChangeEvent);
    }
}
