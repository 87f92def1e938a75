package com.syveria.ble.bluetooth.impl;

/**
 * No codes are attached. Ordinals run from NONE=0 to BOTH=3 in declaration order.
 */
public enum ENABLE {
    NONE,      // Disable notifications and indications
    NOTIFY,    // Enable notifications
    INDICATE,  // Enable indications
    BOTH//Enable both notifications and indications
}
