/*
 * A listener with one method, onTakePhoto, which takes a boolean start flag.
 */
package com.syveria.ble.bluetooth.impl;

public interface OnTakePhotoListener {

    public void onTakePhoto(boolean isStart);
}
