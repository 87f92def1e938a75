/*
 * Finishes an APDU response. Once the controller has recorded at least as many downSerials as
 * upSerials, it clears the upload lists. If every expected response frame has arrived, it merges
 * the frames and hands the result to onCommandSuccess.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.ApduCallback;
import com.syveria.ble.util.DebugLogger;

final class ApduCheckCallback implements ApduCallback<Byte> {
    final LeController controller;

    ApduCheckCallback(LeController leController) {
        this.controller = leController;
    }

    @Override
    public final void onSuccess(byte[] data) {
        if (data != null) {
            try {
                DebugLogger.error("ApduCheck：response", "HiTotal=" + this.controller.totalFrames + " ,LoSerial=" + this.controller.frameSerial + " ,DataList.size=" + this.controller.responseFrames.size() + " ,\nBufferIndex:" + this.controller.responseIndex + " ,DownList.size=" + LeController.downSerials.size() + " UpList.size:" + LeController.upSerials.size());
                // Only list sizes are compared, not serial values; while downSerials is shorter
                // than upSerials nothing happens and completion waits for a later call.
                if (LeController.downSerials.size() >= LeController.upSerials.size()) {
                    this.controller.clearUploadLists();
                    if (this.controller.responseFrames.size() >= this.controller.totalFrames) {
                        DebugLogger.error("", "Finish:Apdu Back...");
                        this.controller.onCommandSuccess(LeController.mergeResponse(this.controller, this.controller.responseFrames));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
