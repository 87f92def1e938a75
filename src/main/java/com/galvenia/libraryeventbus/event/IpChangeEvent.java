package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * The device's IP address changed. Carries no data.
 */
public class IpChangeEvent {

    public static void post(IpChangeEvent event) {
        EventBusUtil.post(event);
    }
}
