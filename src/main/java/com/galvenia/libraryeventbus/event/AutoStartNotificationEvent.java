package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Asks the notification service to show its resident notification again. Carries no data.
 */
public class AutoStartNotificationEvent {

    public static void post(AutoStartNotificationEvent event) {
        EventBusUtil.post(event);
    }
}
