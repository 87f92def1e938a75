/*
 * Event that carries the ChatMessage whose send failed, so subscribers can update it. The message
 * is stored as given, and post forwards the event to EventBusUtil.post rather than the sticky
 * variant.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.ChatMessage;

public class UpdateSendMessageFailedEvent {

    private ChatMessage chatMessage;

    public UpdateSendMessageFailedEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public static void post(UpdateSendMessageFailedEvent updateSendMessageFailedEvent){
        EventBusUtil.post(updateSendMessageFailedEvent);
    }

}
