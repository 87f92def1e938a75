/*
 * A callback that receives a byte array through its onSuccess method.
 */
package com.syveria.ble.bluetooth.impl;

public interface ApduCallback<T> {
    public void onSuccess(byte[] data);

}
