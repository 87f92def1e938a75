/*
 * Event that carries the id of the friend whose chat messages are to be cleared. Its post method
 * sends it through EventBusUtil.post, not postSticky.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class ClearChatMessageEvent {

    private String friendId;

    public ClearChatMessageEvent(String friendId) {
        this.friendId = friendId;
    }

    public static void post(ClearChatMessageEvent clearChatMessageEvent) {
        EventBusUtil.post(clearChatMessageEvent);
    }

    public String getFriendId() {
        return friendId;
    }
}
