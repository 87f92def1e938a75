package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * The IM connection state for titles and lists. Posted sticky, so a screen that registers later
 * still gets the last state.
 */
public class ChangeMessageFragmentTitleEvent {

    private boolean isConnected;

    public ChangeMessageFragmentTitleEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public static void post(ChangeMessageFragmentTitleEvent event) {
        EventBusUtil.postSticky(event);
    }
}
