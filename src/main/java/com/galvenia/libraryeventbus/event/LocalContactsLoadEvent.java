package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Local contacts were (re)loaded. Carries no data.
 */
public class LocalContactsLoadEvent {

    public static void post(LocalContactsLoadEvent event) {
        EventBusUtil.post(event);
    }
}
