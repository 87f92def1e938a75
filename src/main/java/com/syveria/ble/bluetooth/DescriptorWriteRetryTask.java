/*
 * A timer task that rewrites one GATT descriptor. It shares the controller's resendCounter with
 * the other retry tasks, and after three retries it gives up by disconnecting GATT and resetting
 * the controller's timers.
 */
package com.syveria.ble.bluetooth;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.TimerTask;

final class DescriptorWriteRetryTask extends TimerTask {
    final LeController controller;
    private final BluetoothGattDescriptor descriptor;

    DescriptorWriteRetryTask(LeController ctrl, BluetoothGattDescriptor desc) {
        controller = ctrl;
        descriptor = desc;
    }

    public final void run() {
        try {
            // Post-increment: counter values 0, 1 and 2 rewrite the descriptor, and at 3 the link
            // is dropped.
            if (controller.resendCounter++ < 3) {
                controller.gatt.writeDescriptor(descriptor);
                return;
            }
            controller.disconnectGatt(controller.gatt);
            controller.resetTimers();
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so an uncaught one cannot end the Timer
            // thread.
            e.printStackTrace();
        }
    }
}
