/*
 * Event that wraps one Friend for the encrypt-contacts flow. The post method hands it to
 * EventBusUtil.post, and getFriend returns the reference given to the constructor.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.Friend;

public class EncryptContactsEvent {

    private Friend friend;

    public EncryptContactsEvent(Friend friend) {
        this.friend = friend;
    }

    public static void post(EncryptContactsEvent encryptContactsEvent) {
        EventBusUtil.post(encryptContactsEvent);
    }

    public Friend getFriend() {
        return friend;
    }
}
