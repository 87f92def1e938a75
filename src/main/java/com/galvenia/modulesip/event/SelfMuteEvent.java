/*
 * Posts one boolean, on, fixed at construction, through EventBusUtil to this event's subscribers.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class SelfMuteEvent {
    private boolean on;

    public SelfMuteEvent(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    public static void post(SelfMuteEvent event) {
        EventBusUtil.post(event);
    }
}
