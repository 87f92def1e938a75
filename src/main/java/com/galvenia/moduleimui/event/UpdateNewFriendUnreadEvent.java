/*
 * Event with no fields that signals a new-friend unread update, sent through
 * EventBusUtil.postSticky.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class UpdateNewFriendUnreadEvent {

    public static void post(UpdateNewFriendUnreadEvent event) {
        EventBusUtil.postSticky(event);
    }

}
