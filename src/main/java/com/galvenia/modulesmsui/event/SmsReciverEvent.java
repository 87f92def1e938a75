/*
 * Carries one received ChatMessage and the sender's number through EventBusUtil; both are fixed in
 * the constructor, and post is a static shortcut for posting it.
 */
package com.galvenia.modulesmsui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.ChatMessage;

/**
 * 收到短信，userId 为发送方号码
 */
public class SmsReciverEvent {
    private ChatMessage chatMessage;
    private String userId;

    public SmsReciverEvent(ChatMessage chatMessage, String userId) {
        this.chatMessage = chatMessage;
        this.userId = userId;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public String getUserId() {
        return userId;
    }

    public static void post(SmsReciverEvent smsReciverEvent) {
        EventBusUtil.post(smsReciverEvent);
    }
}
