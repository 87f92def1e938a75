/*
 * A timer task that clears the controller's poweredOn flag and preApduTime, then hands the stored
 * payload to onCommandSuccess.
 */
package com.syveria.ble.bluetooth;

import java.util.TimerTask;

/**
 * 清除上电状态和APDU时间，并按成功处理已下发的数据
 */
final class PendingWriteTask extends TimerTask {
    final LeController controller;
    private final byte[] payload;

    PendingWriteTask(LeController ctrl, byte data[]) {
        controller = ctrl;
        payload = data;
    }

    public final void run() {
        // Both fields are cleared before onCommandSuccess runs, so that call already sees the
        // reset values.
        controller.poweredOn = false;
        controller.preApduTime = null;
        controller.onCommandSuccess(payload);
    }
}
