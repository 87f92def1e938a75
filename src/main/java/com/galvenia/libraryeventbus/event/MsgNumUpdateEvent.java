package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Unread message counts changed. Posted sticky, so the main screen updates its badges even when it
 * registers later.
 */
public class MsgNumUpdateEvent {

    private int type;
    private int count;

    public MsgNumUpdateEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public static void post(MsgNumUpdateEvent event) {
        EventBusUtil.postSticky(event);
    }
}
