package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Friend data is ready to be shown. Carries no data.
 */
public class DataReadyEvent {

    public static void post(DataReadyEvent event) {
        EventBusUtil.post(event);
    }
}
