/*
 * Posts one boolean, on, fixed at construction, through EventBusUtil to subscribers of this event
 * type.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class SelfHandsfreeEvent {
    private boolean on;

    public SelfHandsfreeEvent(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    public static void post(SelfHandsfreeEvent event) {
        EventBusUtil.post(event);
    }
}
