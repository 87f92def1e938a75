/*
 * A timer task whose only work is calling LeController.access$8100 with the controller it was
 * built with.
 */
package com.syveria.ble.bluetooth;

import java.util.TimerTask;

final class ControllerRetryTask extends TimerTask {
    final LeController controller;

    ControllerRetryTask(LeController ctrl) {
        controller = ctrl;
    }

    public final void run() {
        LeController.access$8100(controller);
    }
}
