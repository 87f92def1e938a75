/*
 * Event with no fields that signals a refresh of message counts, posted through
 * EventBusUtil.postSticky rather than post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MsgNumRefreshEvent {

    public static void post(MsgNumRefreshEvent msgNumRefreshEvent) {
        EventBusUtil.postSticky(msgNumRefreshEvent);
    }

}
