/*
 * Posts a single on/off flag for echo cancellation through EventBusUtil; the flag cannot change
 * after construction.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class EchoCancellationEvent {
    private boolean isOn;

    public EchoCancellationEvent(boolean isOn) {
        this.isOn = isOn;
    }

    public boolean isOn() {
        return isOn;
    }

    public static void post(EchoCancellationEvent event) {
        EventBusUtil.post(event);
    }
}
