package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * The company directory has finished loading. Carries no data.
 */
public class CompanyLoadCompleteEvent {

    public static void post(CompanyLoadCompleteEvent event) {
        EventBusUtil.post(event);
    }
}
