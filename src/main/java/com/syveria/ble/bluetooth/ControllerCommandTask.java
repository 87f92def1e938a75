/*
 * TimerTask that, when its Timer fires, passes its fixed command code to the controller's
 * handleEvent on that Timer's thread.
 */
package com.syveria.ble.bluetooth;

import java.util.TimerTask;

final class ControllerCommandTask extends TimerTask {
    final LeController controller;
    private final int command;

    ControllerCommandTask(LeController controller, int command) {
        this.controller = controller;
        this.command = command;
    }

    @Override
    public final void run() {
        controller.handleEvent(command);
    }
}
