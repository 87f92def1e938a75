package com.syveria.ble.bluetooth;

/**
 * Scan cycle task: starts the LE scan when a start is pending, otherwise
 * stops it, calls {@link LeScanner#onScanCycle()} and restarts it while
 * the scanner is still scanning.
 */
final class LeScanTask implements Runnable {
    final LeScanner owner;

    LeScanTask(LeScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Everything is caught because an exception that escapes a fixed-rate task suppresses all
        // its later runs.
        try {
            // A pending start is consumed once. Every later tick stops the scan, calls onScanCycle
            // and restarts it.
            if (owner.startPending) {
                owner.startPending = false;
                owner.adapter.startLeScan(owner.callback);
                owner.scanning = true;
            } else {
                owner.adapter.stopLeScan(owner.callback);

                owner.onScanCycle();
                // stopScan clears this flag, so a tick already in progress does not restart the
                // scan.
                if (owner.scanning)
                    owner.adapter.startLeScan(owner.callback);
            }
        } catch (Exception e) {
        }
    }
}
