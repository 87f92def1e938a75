package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A live (not offline) hands-free wake-up message arrived. Carries no data.
 */
public class HandFreeMsgComingEvent {

    public static void post(HandFreeMsgComingEvent event) {
        EventBusUtil.post(event);
    }
}
