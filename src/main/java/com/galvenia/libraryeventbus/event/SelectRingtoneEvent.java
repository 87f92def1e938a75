package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A ringtone was picked in one of the two ringtone lists; right is false when it was the left one.
 */
public class SelectRingtoneEvent {

    private boolean right;

    public SelectRingtoneEvent(boolean right) {
        this.right = right;
    }

    public boolean isRight() {
        return right;
    }

    public static void post(SelectRingtoneEvent event) {
        EventBusUtil.post(event);
    }
}
