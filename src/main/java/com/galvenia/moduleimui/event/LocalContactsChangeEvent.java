/*
 * Event that signals a change in local contacts, where isDelete tells subscribers whether the
 * change was a deletion. It is sent through EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class LocalContactsChangeEvent {

    private boolean isDelete = false;

    public LocalContactsChangeEvent(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public static void post(LocalContactsChangeEvent localContactsChangeEvent) {
        EventBusUtil.post(localContactsChangeEvent);
    }
}
