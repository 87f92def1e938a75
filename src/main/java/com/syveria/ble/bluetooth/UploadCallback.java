/*
 * Chains upload steps: a completed step calls sendUploadData, a failed one calls uploadFailed, and
 * the result value is never read.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.LeCallback;

final class UploadCallback implements LeCallback<Object> {
    final LeController controller;

    UploadCallback(LeController leController) {
        this.controller = leController;
    }

    @Override
    public final void onFailed() {
        this.controller.uploadFailed();
    }

    @Override
    public final void onComplete(Object t) {
        this.controller.sendUploadData();
    }
}
