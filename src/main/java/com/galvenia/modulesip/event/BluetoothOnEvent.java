/*
 * Posts one on/off flag, fixed at construction, through EventBusUtil to subscribers of this event
 * type.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class BluetoothOnEvent {
    private boolean isOn;

    public BluetoothOnEvent(boolean isOn) {
        this.isOn = isOn;
    }

    public boolean isOn() {
        return isOn;
    }

    public static void post(BluetoothOnEvent event) {
        EventBusUtil.post(event);
    }
}
