/*
 * A listener that is handed a ConnState value through its single onConnect method.
 */
package com.syveria.ble.bluetooth.impl;

public interface OnConnectStateListener {
    public void onConnect(ConnState state);
}
