package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Asks an open chat screen to close. Carries no data.
 */
public class CloseChatActivityEvent {

    public static void post(CloseChatActivityEvent event) {
        EventBusUtil.post(event);
    }
}
