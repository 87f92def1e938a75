/*
 * Event naming a user whose status changed, identified by user id together with domain. Both
 * strings are stored without checks, and post forwards the event to EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class FriendStatusChangeEvent {

    private String user_id;
    private String user_domain;

    public FriendStatusChangeEvent(String user_id, String user_domain) {
        this.user_id = user_id;
        this.user_domain = user_domain;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_domain() {
        return user_domain;
    }

    public static void post(FriendStatusChangeEvent friendStatusChangeEvent) {
        EventBusUtil.post(friendStatusChangeEvent);
    }
}
