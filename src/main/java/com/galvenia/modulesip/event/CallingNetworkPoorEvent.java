/*
 * A marker event with no fields; posting an instance only notifies subscribers through
 * EventBusUtil.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class CallingNetworkPoorEvent {


    public static void post(CallingNetworkPoorEvent event) {
        EventBusUtil.post(event);
    }
}
