package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Forces a logout. key names the reason and is passed to the main screen as a true extra.
 */
public class ExceptionLogoutEvent {

    private String key;

    public ExceptionLogoutEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static void post(ExceptionLogoutEvent event) {
        EventBusUtil.post(event);
    }
}
