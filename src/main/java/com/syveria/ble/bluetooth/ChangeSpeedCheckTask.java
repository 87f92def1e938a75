/*
 * A timer task that calls changeConnectSpeed on the controller again if the bracelet has still not
 * disconnected when the timer fires.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.util.DebugLogger;

import java.util.TimerTask;

/**
 * 发送changeConnectSpeed后判断是否断开，未断开则重发
 */
final class ChangeSpeedCheckTask extends TimerTask {
    final LeController controller;

    ChangeSpeedCheckTask(LeController ctrl) {
        controller = ctrl;
    }

    public final void run() {
        // disconnectedByBracelet is read on the timer thread. Once it is set, the run does
        // nothing.
        if (!controller.disconnectedByBracelet) {
            DebugLogger.error("", "发送changeConnectSpeed 3s后判断是否断开，未端重发(断开后 10 秒内重连成功)");
            controller.changeConnectSpeed();
        }
    }
}
