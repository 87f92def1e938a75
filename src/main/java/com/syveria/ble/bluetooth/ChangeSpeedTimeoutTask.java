/*
 * A timer task that disconnects from the SDK side when the bracelet has still not dropped the link
 * by the time it fires.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.util.DebugLogger;

import java.util.TimerTask;

/**
 * 发送APDU_CHANGE_SPEED后定时触发，若手环端仍未断开，则由SDK主动断开
 */
final class ChangeSpeedTimeoutTask extends TimerTask {
    final LeController controller;

    ChangeSpeedTimeoutTask(LeController ctrl) {
        controller = ctrl;
    }

    public final void run() {
        // Once disconnectedByBracelet is set, disconnect is not called and the connection is left
        // to the bracelet's own teardown.
        if (!controller.disconnectedByBracelet) {
            DebugLogger.error("", "send APDU_CHANGE_SPEED,but not disconnect by bracelet after 4s,disconnect " +
                    "by sdk.");
            controller.disconnect();
        }
    }
}
