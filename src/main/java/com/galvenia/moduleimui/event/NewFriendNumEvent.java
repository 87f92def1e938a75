/*
 * Event with no fields for new-friend counts, sent through EventBusUtil.postSticky.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class NewFriendNumEvent {

    public static void post(NewFriendNumEvent event){
        EventBusUtil.postSticky(event);
    }

}
