/*
 * Calls LeController.access$11700 on the controller. If an upload callback is registered it then
 * calls onSyncComplete; a null callback skips the notification.
 */
package com.syveria.ble.bluetooth;

final class SyncCompleteRunnable implements Runnable {
    final LeController controller;

    SyncCompleteRunnable(LeController ctrl) {
        controller = ctrl;
    }

    public final void run() {
        LeController.access$11700(controller);
        if (controller.uploadCallback != null)
            controller.uploadCallback.onSyncComplete();
    }
}
