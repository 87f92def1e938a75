/*
 * Two send modes; ResponseSendTask passes LE_PAY_APDU with every response frame it sends.
 */
package com.syveria.ble.bluetooth.impl;

public enum LESTATUS {
    LE_BRACELET, LE_PAY_APDU
}
