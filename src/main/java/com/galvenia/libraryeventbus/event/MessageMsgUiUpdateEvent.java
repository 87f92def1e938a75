package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * The message list must be redrawn. Carries no data.
 */
public class MessageMsgUiUpdateEvent {

    public static void post(MessageMsgUiUpdateEvent event) {
        EventBusUtil.post(event);
    }
}
