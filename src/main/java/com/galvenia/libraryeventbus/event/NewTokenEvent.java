package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A new login token was obtained. Carries no data.
 */
public class NewTokenEvent {

    public static void post(NewTokenEvent event) {
        EventBusUtil.post(event);
    }
}
