/*
 * Marker event with no fields, posted through the shared event bus helper.
 */
package com.galvenia.mjt.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageClearEvent {

    public static void post(MessageClearEvent event){
        EventBusUtil.post(event);
    }
}
