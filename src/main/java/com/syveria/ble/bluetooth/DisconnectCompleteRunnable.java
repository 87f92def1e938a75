/*
 * Calls LeController.access$11700 on the controller. Then, if an upload callback is set, it
 * notifies that callback through onDisconnectComplete; a null callback skips the notification.
 */
package com.syveria.ble.bluetooth;

final class DisconnectCompleteRunnable implements Runnable {
    final LeController controller;

    DisconnectCompleteRunnable(LeController ctrl) {
        controller = ctrl;
    }

    public final void run() {
        LeController.access$11700(controller);
        if (controller.uploadCallback != null)
            controller.uploadCallback.onDisconnectComplete();
    }
}
