/*
 * Opens a GATT connection to one device using the controller's application context and
 * gattCallback. It stores the returned BluetoothGatt on the controller, then passes CONNECTING to
 * LeController.access$9500.
 */
package com.syveria.ble.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.syveria.ble.bluetooth.impl.ConnState;
import com.syveria.ble.util.DebugLogger;

final class GattConnectRunnable
        implements Runnable {
    final LeController controller;
    private final BluetoothDevice device;
    private final boolean autoConnect;//false-立即连接,true-自动选择连接方式

    GattConnectRunnable(LeController ctrl, BluetoothDevice dev) {
        controller = ctrl;
        device = dev;
        // This constructor is the only one, and it always sets autoConnect to false. connectGatt
        // therefore makes a direct connection attempt rather than waiting in the background for
        // the device.
        autoConnect = false;
    }

    public final void run() {
        DebugLogger.debug("", "connectGatt....");
        controller.gatt = device.connectGatt(controller.getApplicationContext(), autoConnect, controller
                .gattCallback);
        LeController.access$9500(controller, ConnState.CONNECTING);
    }
}
