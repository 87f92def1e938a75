/*
 * Requests smart-card power-on. With a connection it sets the command to APDU_POW_ON, loads the
 * fixed powOnCmd frame, clears the upload lists and starts the APDU timer. Without one it calls
 * onError(null) on the installed callback.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.CmdStat;
import com.syveria.ble.util.DebugLogger;

final class PowerOnTask implements Runnable {
    final LeController controller;
    private final LeController.QuinticCallback callback;

    PowerOnTask(LeController leController, LeController.QuinticCallback quinticCallback) {
        this.controller = leController;
        this.callback = quinticCallback;
    }

    @Override
    public final void run() {
        try {
            // Installed before the connection check so the disconnected branch reports to this
            // caller's callback.
            this.controller.quinticCallback = this.callback;
            DebugLogger.error("smartCardPowerOn", "smartCardPowerOn");
            if (this.controller.isConnected) {
                this.controller.currentCmd = CmdStat.APDU_POW_ON;
                this.controller.currentFrame = LeController.powOnCmd;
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
