/*
 * A generic result callback: onComplete receives a value of type T, and onFailed carries no
 * details.
 */
package com.syveria.ble.bluetooth.impl;

public interface LeCallback<T> {
    public void onComplete(T t);

    public void onFailed();
}
