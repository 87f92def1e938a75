/*
 * Event that delivers a received ChatMessage together with the sender's user id, domain and
 * whether the chat is a group. Every value is stored as given and only read afterwards. The post
 * method hands the event to EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.ChatMessage;

public class MessageReciverEvent {

    private boolean isGroup;
    private String userid;
    private String domain;
    private ChatMessage chatMessage;

    /**
     * The user id and domain arrive as two separate Strings in that order, so swapped arguments
     * still compile.
     */
    public MessageReciverEvent(boolean isGroup, String userid, String domain, ChatMessage chatMessage) {
        this.isGroup = isGroup;
        this.userid = userid;
        this.domain = domain;
        this.chatMessage = chatMessage;
    }

    public String getUserid() {
        return userid;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getDomain() {
        return domain;
    }

    public static void post(MessageReciverEvent messageReciverEvent) {
        EventBusUtil.post(messageReciverEvent);
    }
}
