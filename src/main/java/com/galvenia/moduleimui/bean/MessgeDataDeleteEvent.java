/*
 * Event with no fields; its static post hands the given instance to the shared event bus.
 */
package com.galvenia.moduleimui.bean;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessgeDataDeleteEvent {
    public static void post(MessgeDataDeleteEvent messageDataDeleteEvent) {
        EventBusUtil.post(messageDataDeleteEvent);
    }

}
