/*
 * Event that carries an updated Friend. Unlike most events here, it is sent through
 * EventBusUtil.postSticky.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.Friend;

public class UpdateFriendInfoEvent {

    private Friend friend;

    public UpdateFriendInfoEvent(Friend friend) {
        this.friend = friend;
    }

    public Friend getFriend() {
        return friend;
    }

    public static void post(UpdateFriendInfoEvent updateFriendInfoEvent) {
        EventBusUtil.postSticky(updateFriendInfoEvent);
    }
}
