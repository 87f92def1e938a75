/*
 * Handles device acknowledgements while an APDU request is written in frames. Each acknowledgement
 * that matches the current request serial is recorded once. It then either completes the write
 * when all frames are acknowledged or sends the next pending frame.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.ApduCallback;
import com.syveria.ble.util.DebugLogger;

final class ApduDownCallback implements ApduCallback<byte[]> {
    final LeController controller;

    ApduDownCallback(LeController leController) {
        this.controller = leController;
    }

    @Override
    public final void onSuccess(byte[] data) {
        if (data != null) {
            // Byte 1 must echo the controller's request serial; replies for any other request are
            // dropped silently.
            if ((data[1] & 255) == this.controller.requestSerial) {
                // the acknowledged header is the inverted first byte
                int header = (data[0] & 255) ^ 255;
                // ackSerials de-duplicates, so a repeated acknowledgement is not counted twice in
                // pendingSerials; a header seen twice still adds one entry.
                synchronized (LeController.ackSerials) {
                    if (!LeController.ackSerials.contains(header)) {
                        LeController.ackSerials.add(Integer.valueOf(header));
                        LeController.pendingSerials.add(Integer.valueOf(header));
                    }
                }
                DebugLogger.error("ApduDown:request", "SEQ:" + (header & 15) + " \nHeader:" + Integer.toHexString(header) + " \nUpList.size:" + LeController.pendingSerials.size() + " \nUpBufferList.size:" + LeController.ackSerials.size() + " \nDownBufferList.size:" + LeController.sentSerials.size());
                // Completion reports a null payload, because the response data arrives later
                // through the uplink path.
                if (LeController.pendingSerials.size() >= this.controller.totalFrames) {
                    this.controller.onCommandSuccess((byte[]) null);
                    DebugLogger.info("", "WRITE APDU FINISH AND WAITING FOR ATR BACK..." + (this.controller.currentCmd != null ? this.controller.currentCmd.name() : "null"));
                } else if (LeController.hasPendingFrames()) {
                    LeController.sendNextFrame(this.controller);
                }
            }
        }
    }
}
