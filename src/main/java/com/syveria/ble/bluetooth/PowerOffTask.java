/*
 * Requests smart-card power-off. It resets controller state and installs the caller's callback. If
 * connected, it sets the command to APDU_POW_OFF, loads the fixed powOffCmd frame, clears the
 * upload lists and starts the APDU timer; otherwise it reports onError(null). Exceptions go to the
 * callback passed in, or are printed when there is none.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.CmdStat;
import com.syveria.ble.util.DebugLogger;

final class PowerOffTask implements Runnable {
    final LeController controller;
    private final LeController.QuinticCallback callback;

    PowerOffTask(LeController leController, LeController.QuinticCallback quinticCallback) {
        this.controller = leController;
        this.callback = quinticCallback;
    }

    @Override
    public final void run() {
        try {
            // Unlike the power-on task, state is reset first, so this command always starts from a
            // cleared controller.
            this.controller.resetState();
            this.controller.quinticCallback = this.callback;
            DebugLogger.error("smartCardPowerOff", "smartCardPowerOff");
            if (this.controller.isConnected) {
                this.controller.currentCmd = CmdStat.APDU_POW_OFF;
                this.controller.currentFrame = LeController.powOffCmd;
                this.controller.clearUploadLists();
                this.controller.startApduTimer();
            } else if (this.controller.getQuinticCallback() != null) {
                this.controller.getQuinticCallback().onError(null);
            }
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.onError(e);
            } else {
                e.printStackTrace();
            }
        }
    }
}
