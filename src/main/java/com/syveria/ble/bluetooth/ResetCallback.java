/*
 * Reports a reset step's outcome to the controller: failure calls resetFailure and then clears
 * pushList, while success only calls resetSuccess.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.LeCallback;

final class ResetCallback implements LeCallback<Object> {
    final LeController controller;

    ResetCallback(LeController leController) {
        this.controller = leController;
    }

    @Override
    public final void onFailed() {
        LeController.resetFailure(this.controller);
        this.controller.pushList.clear();
    }

    @Override
    public final void onComplete(Object t) {
        LeController.resetSuccess(this.controller);
    }
}
