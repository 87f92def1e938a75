/*
 * A marker event with no fields; posting an instance only signals subscribers through
 * EventBusUtil.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class CallMissedNumEvent {

    public static void post(CallMissedNumEvent event) {
        EventBusUtil.post(event);
    }
}
