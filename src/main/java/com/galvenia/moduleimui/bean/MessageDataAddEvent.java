/*
 * Event that carries a chat message together with its friend. Its static post hands the event to
 * the shared event bus so subscribers receive both values.
 */
package com.galvenia.moduleimui.bean;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;

public class MessageDataAddEvent {
    private ChatMessage chatMessage ;
    private Friend friend ;
    /**
     * Both values are stored as given, with no null check.
     */
    public MessageDataAddEvent(ChatMessage chatMessage,Friend friend ){
        this.chatMessage = chatMessage ;
        this.friend = friend ;
    }
    public static void post(MessageDataAddEvent messageDataDeleteEvent) {
        EventBusUtil.post(messageDataDeleteEvent);
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public Friend getFriend() {
        return friend;
    }
}
