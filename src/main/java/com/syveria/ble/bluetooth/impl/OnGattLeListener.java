/*
 * A listener with two hooks: connection state as a ConnState, and scan results paired with the
 * ScanType of the scan.
 */
package com.syveria.ble.bluetooth.impl;

import com.syveria.ble.entity.LeDeviceEntity;

public interface OnGattLeListener {
    public void onConnect(ConnState state);

    public void scanLeResult(LeDeviceEntity entity, ScanType type);
}
