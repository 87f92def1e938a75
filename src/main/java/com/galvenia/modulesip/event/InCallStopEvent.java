/*
 * A marker event with no fields; posting an instance only notifies subscribers through
 * EventBusUtil.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class InCallStopEvent {

    public static void post(InCallStopEvent event) {
        EventBusUtil.post(event);
    }
}
