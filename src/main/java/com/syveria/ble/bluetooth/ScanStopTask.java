/*
 * TimerTask that passes event code 3 to the controller's handleEvent when its Timer fires.
 */
package com.syveria.ble.bluetooth;

import java.util.TimerTask;

final class ScanStopTask extends TimerTask {
    final LeController controller;

    ScanStopTask(LeController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.handleEvent(3);
    }
}
