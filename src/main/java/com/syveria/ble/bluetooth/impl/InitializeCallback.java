/*
 * A callback that reports the outcome of initialization as a single success flag.
 */
package com.syveria.ble.bluetooth.impl;

public interface InitializeCallback {
    public void onInitialized(boolean isInitialSuccess);
}
