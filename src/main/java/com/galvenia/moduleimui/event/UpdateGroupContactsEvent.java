/*
 * Event with no fields that signals a group-contacts update, sent through EventBusUtil.postSticky.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class UpdateGroupContactsEvent {

    public static void post(UpdateGroupContactsEvent event){
        EventBusUtil.postSticky(event);
    }

}
