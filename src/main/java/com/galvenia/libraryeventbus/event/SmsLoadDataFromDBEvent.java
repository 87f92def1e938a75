package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * SMS data must be reloaded from the database. Posted sticky, so a list that registers later
 * still reloads.
 */
public class SmsLoadDataFromDBEvent {

    public static void post(SmsLoadDataFromDBEvent event) {
        EventBusUtil.postSticky(event);
    }
}
