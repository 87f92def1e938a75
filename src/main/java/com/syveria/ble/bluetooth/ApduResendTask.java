/*
 * A timer task that retries sending on the controller by calling LeController.access$7600, unless
 * access$8500 returns true. Once three retries are used up it reports a command error.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.util.DebugLogger;

import java.util.TimerTask;

/**
 * sendApduRequestTimer定时器触发后重发已经下发的数据包，最多重发三次，超过则按命令错误处理
 */
final class ApduResendTask extends TimerTask {
    final LeController controller;

    ApduResendTask(LeController ctrl) {
        controller = ctrl;
    }

    public final void run() {
        DebugLogger.debug("", (new StringBuilder()).append("sendApduRequestTimer()-->resendCounter=").append
                (controller.resendCounter).toString());
        // resendCounter is read before it is incremented. Runs that see 0, 1 and 2 retry, and the
        // run that sees 3 calls onCommandError.
        if (controller.resendCounter++ < 3) {
            if (!LeController.access$8500())
                LeController.access$7600(controller);
        } else {
            controller.onCommandError();
        }
    }
}
