package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A friend removed this user and the local new-friend records were deleted. Carries no data.
 */
public class MessageDeleteByFriendEvent {

    public static void post(MessageDeleteByFriendEvent event) {
        EventBusUtil.post(event);
    }
}
