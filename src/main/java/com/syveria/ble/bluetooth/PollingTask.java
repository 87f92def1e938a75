/*
 * Scan-loop step that processes the controller's scan results on each cycle, then sleeps 100 ms to
 * pace the loop.
 */
package com.syveria.ble.bluetooth;

final class PollingTask extends LeScanner {
    final LeController controller;

    PollingTask(LeController leController) {
        this.controller = leController;
    }

    @Override
    final void onScanCycle() {
        this.controller.processScanResults();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
    }
}
