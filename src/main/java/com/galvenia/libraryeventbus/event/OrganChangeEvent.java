package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * The organisation (company directory) changed on the server. Carries no data.
 */
public class OrganChangeEvent {

    public static void post(OrganChangeEvent event) {
        EventBusUtil.post(event);
    }
}
