/*
 * Event that announces a change to a friend's draft and carries that Friend. It is sent through
 * EventBusUtil.post, not the sticky variant.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.Friend;

public class FriendDraftUpdateEvent {

    private Friend friend;

    public FriendDraftUpdateEvent(Friend friend) {
        this.friend = friend;
    }

    public Friend getFriend() {
        return friend;
    }

    public static void post(FriendDraftUpdateEvent friendDraftUpdateEvent) {
        EventBusUtil.post(friendDraftUpdateEvent);
    }
}
