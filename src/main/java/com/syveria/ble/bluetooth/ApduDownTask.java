/*
 * Starts sending an APDU request. It installs the caller's callback on the controller and rejects
 * the request when there is no connection or no data. Otherwise it stores the data, splits it into
 * requestFrames, sets the command to APDU_DOWN, resets the list and download state and starts the
 * download timer. Exceptions go to the callback, or are printed when there is none.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.CmdStat;
import com.syveria.ble.util.DebugLogger;
import com.syveria.ble.util.Tools;

final class ApduDownTask implements Runnable {
    final LeController controller;
    private final LeController.QuinticCallback callback;
    private final byte[] data;

    ApduDownTask(LeController leController, LeController.QuinticCallback quinticCallback, byte[] data) {
        this.controller = leController;
        this.callback = quinticCallback;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            // Set before the checks so the error branch below reports through this request's
            // callback.
            this.controller.quinticCallback = this.callback;
            // A null array, an empty array and a lost connection all end here with onError(null),
            // carrying no exception object.
            if (!this.controller.isConnected || this.data == null || (this.data != null && this.data.length == 0)) {
                if (this.controller.getQuinticCallback() != null) {
                    this.controller.getQuinticCallback().onError(null);
                }
            } else {
                LeController.storeRequest(this.controller, this.data);
                // Splitting reads requestData, so storeRequest must run first.
                LeController.splitRequestFrames(this.controller, this.controller.requestData);
                for (int i = 0; LeController.debugEnabled && i < this.controller.requestFrames.size(); i++) {
                    DebugLogger.error("", i + "--" + Tools.Byte2hexString(this.controller.requestFrames.get(i)));
                }
                this.controller.currentCmd = CmdStat.APDU_DOWN;
                // Lists and download state are cleared before the timer starts, so entries left by
                // an earlier command do not mix with this one.
                this.controller.clearUploadLists();
                LeController.resetDownState();
                this.controller.markDownRunning();
                LeController.startDownTimer(this.controller);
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
