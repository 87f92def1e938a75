/*
 * A listener that receives a time-sync state as a single byte through onSyncTimeState.
 */
package com.syveria.ble.bluetooth.impl;

public interface OnSyncTimeListener {
    public void onSyncTimeState(byte type);
}
