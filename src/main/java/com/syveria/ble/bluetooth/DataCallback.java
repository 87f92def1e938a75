/*
 * Routes the result of an upload data step to the controller: failures go to uploadFailed, and
 * only byte-array results reach handleUploadData.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.LeCallback;

final class DataCallback implements LeCallback<Object> {
    final LeController controller;

    DataCallback(LeController leController) {
        this.controller = leController;
    }

    @Override
    public final void onFailed() {
        this.controller.uploadFailed();
    }

    @Override
    public final void onComplete(Object t) {
        if (t != null && (t instanceof byte[])) {
            LeController.handleUploadData(this.controller, (byte[]) t);
        }
    }
}
