/*
 * Holds a chat message together with a user id for the event bus. Its static post method publishes
 * it through EventBusUtil.postSticky rather than a plain post, and the setters let a holder change
 * either field after construction.
 */
package com.galvenia.moduleim.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.ChatMessage;

public class CallMsgEvent {


    private ChatMessage chatMessage;
    private String userid;

    public CallMsgEvent(ChatMessage chatMessage, String userid) {
        this.chatMessage = chatMessage;
        this.userid = userid;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public static void post(CallMsgEvent callMsgEvent) {
        EventBusUtil.postSticky(callMsgEvent);
    }
}
