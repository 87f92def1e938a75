/*
 * Ends the controller's upload whether the final step succeeds or fails, so finishUpload runs on
 * both outcomes and the result value is ignored.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.LeCallback;

final class FinishCallback implements LeCallback<Object> {
    final LeController controller;

    FinishCallback(LeController leController) {
        this.controller = leController;
    }

    @Override
    public final void onFailed() {
        this.controller.finishUpload();
    }

    @Override
    public final void onComplete(Object t) {
        this.controller.finishUpload();
    }
}
