/*
 * Base for BLE scanning that drives the adapter through one repeating LeScanTask on a
 * single-thread scheduler. configure must supply the callback and adapter before startScan.
 * startScan sets startPending and schedules the task if none is active; the first run starts the
 * LE scan, and each later run stops it, calls onScanCycle, and restarts it while scanning is still
 * true. stopScan clears scanning, cancels the future and stops the adapter scan.
 */
package com.syveria.ble.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.syveria.ble.util.DebugLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class LeScanner {

    private final ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1);
    /**
     * Volatile because it is written on the caller's thread and read by the scheduler thread
     * inside LeScanTask.
     */
    volatile boolean scanning = false;
    Boolean startPending = null;
    BluetoothAdapter.LeScanCallback callback;
    BluetoothAdapter adapter;

    final Runnable scanTask = new LeScanTask(this);
    private ScheduledFuture<?> scanFuture;
    /**
     * Period between scan cycles; it starts at 500 ms and configure raises it to 1000 ms. It is
     * only read when the task is scheduled, so a change takes effect at the next schedule.
     */
    private int scanIntervalMs = 500;

    public final boolean isScanning() {
        return this.scanning;
    }

    public final void startScan() {
        DebugLogger.info("", "startScan");
        final BluetoothAdapter.LeScanCallback leScanCallback = this.callback;
        final BluetoothAdapter bluetoothAdapter = this.adapter;
        // If the task is already running, it is not rescheduled; the next tick sees this flag and
        // starts the scan again.
        this.startPending = true; // just set a flag
        // only schedule if the task is not already running
        if (scanFuture == null || scanFuture.isCancelled()
                || scanFuture.isDone()) {
            scanFuture = scheduler.scheduleAtFixedRate(scanTask, 0,
                    scanIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    public final void stopScan() {
        DebugLogger.info("", "stopScan");
        final BluetoothAdapter.LeScanCallback leScanCallback = callback;
        final BluetoothAdapter bluetoothAdapter = adapter;
        try {
            scanning = false;
            // If startScan never ran, scanFuture is null and this throws; the catch still leaves
            // scanning false. cancel(true) interrupts a tick that is running.
            scanFuture.cancel(true);
            bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            scanning = false;
        }
    }

    public final boolean configure(BluetoothAdapter.LeScanCallback paramLeScanCallback,
                                   BluetoothAdapter paramBluetoothAdapter) {
        // A null argument leaves the previous callback, adapter and interval unchanged.
        if (paramLeScanCallback == null || paramBluetoothAdapter == null)
            return false;
        this.callback = paramLeScanCallback;
        this.adapter = paramBluetoothAdapter;
        scanIntervalMs = 1000;
        return true;
    }

    /**
     * Called on the scheduler thread each cycle, between stopping and restarting the adapter scan.
     */
    abstract void onScanCycle();

}
