package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * The SIP transport left state 0; state is the new transport state.
 */
public class TransportStateEvent {

    private int state;

    public TransportStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public static void post(TransportStateEvent event) {
        EventBusUtil.post(event);
    }
}
