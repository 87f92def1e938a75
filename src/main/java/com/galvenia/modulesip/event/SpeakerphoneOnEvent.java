/*
 * Posts one on/off flag for the speakerphone state through EventBusUtil; the flag is fixed at
 * construction.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class SpeakerphoneOnEvent {
    private boolean isOn;

    public SpeakerphoneOnEvent(boolean isOn) {
        this.isOn = isOn;
    }

    public boolean isOn() {
        return isOn;
    }

    public static void post(SpeakerphoneOnEvent event) {
        EventBusUtil.post(event);
    }
}
