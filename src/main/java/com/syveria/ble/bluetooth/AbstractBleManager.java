/*
 * Base for a BLE manager. Static state (adapter, system manager, device list, debug switch and
 * initialized flag) is shared by every instance. Each instance holds its own GATT handle, context,
 * single-thread executor and reconnect flag. isBluetoothLeEnable must run first because it fills
 * the static adapter; isBluetoothLeOpen, openBluetoothLe, disconnect and disconnectGatt all read
 * that adapter and treat a null one as off. Subclasses supply scanning, event handling and the
 * initialize/destroy lifecycle, and receive LE scan results through the LeScanCallback interface,
 * while a receiver for adapter state changes is registered against a caller-supplied context.
 */
package com.syveria.ble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.syveria.ble.bluetooth.impl.InitializeCallback;
import com.syveria.ble.entity.LeDeviceEntity;
import com.syveria.ble.util.DebugLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractBleManager implements BluetoothAdapter.LeScanCallback {
    /**
     * Filled by isBluetoothLeEnable and static, so one adapter is shared by every manager instance
     * and stays null until that check has run.
     */
    protected static BluetoothAdapter bluetoothAdapter = null;
    protected static BluetoothManager bluetoothManager = null;
    protected static volatile boolean debugEnabled = true;
    /**
     * Static, so every instance reads and writes the same device entries.
     */
    protected static final ArrayList<LeDeviceEntity> deviceList = new ArrayList<>();
    protected static Boolean initialized = false;
    protected BluetoothGatt gatt;
    protected Context context;
    /**
     * One worker thread, so tasks submitted here run one at a time in submission order.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();
    protected LeScanner loopTask = null;
    public volatile String macCurrent;
    protected boolean reConnFlag = false;
    public String SDKVERSION = "V2.4-20170626";
    /**
     * Bound to this manager at construction; Android throws when unregistering a receiver that was
     * never registered, so unregisterLeReceiver must follow a matching registerLeReceiver.
     */
    private final BroadcastReceiver leReceiver = new LeStateReceiver(this);

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Reads the flag under the class lock, the same monitor that static synchronized methods of
     * this class use.
     */
    public static synchronized boolean isInitialized() {
        boolean booleanValue;
        synchronized (AbstractBleManager.class) {
            booleanValue = initialized.booleanValue();
        }
        return booleanValue;
    }

    static void terminateConnection() {
        DebugLogger.error("", "terminateConnection");
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Logs each service, then each of its characteristics, then each characteristic's descriptors;
     * getServices is empty until service discovery has finished on the given GATT, so calling this
     * earlier logs nothing.
     */
    public static void uuidList(BluetoothGatt bluetoothGatt) {
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            DebugLogger.error("gattservice", "" + service.getUuid().toString());
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                DebugLogger.info("Characteristic", "" + characteristic.getUuid().toString());
                Iterator<BluetoothGattDescriptor> it = characteristic.getDescriptors().iterator();
                while (it.hasNext()) {
                    DebugLogger.warn("Descriptor", "" + it.next().getUuid().toString());
                }
            }
        }
    }

    public abstract boolean isScanning();

    abstract void handleEvent(int i);

    public boolean isReConnFlag() {
        return this.reConnFlag;
    }

    public void registerLeReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        // Only adapter on/off transitions reach the receiver.
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        context.registerReceiver(this.leReceiver, intentFilter);
    }

    public void unregisterLeReceiver(Context context) {
        context.unregisterReceiver(this.leReceiver);
    }

    /**
     * Stores the given handle as the current one, closes it and clears the field; any exception is
     * swallowed, so callers get no failure signal.
     */
    final void closeGatt(BluetoothGatt bluetoothGatt) {
        try {
            this.gatt = bluetoothGatt;
            if (this.gatt != null) {
                this.gatt.close();
                this.gatt = null;
            }
        } catch (Exception e) {
        }
    }

    final void disconnectGatt(BluetoothGatt bluetoothGatt) {
        try {
            // The call is skipped when the adapter is missing or off, or when the handle is null.
            if (!isBluetoothLeOpen() || bluetoothGatt == null) {
                DebugLogger.warn("", "no need to disconnect " + (bluetoothGatt != null ? false : true));
            } else {
                bluetoothGatt.disconnect();
            }
        } catch (Exception e) {
        }
    }

    public void setReConnFlag(boolean reConnFlag) {
        this.reConnFlag = reConnFlag;
    }

    public void disconnect() {
        try {
            // Same guard as disconnectGatt but on the stored handle; BluetoothGatt.disconnect only
            // drops the link, and the handle stays open until closeGatt.
            if (!isBluetoothLeOpen() || this.gatt == null) {
                DebugLogger.warn("", "no need to disconnect " + (this.gatt != null ? false : true));
            } else {
                this.gatt.disconnect();
            }
        } catch (Exception e) {
        }
    }

    public Context getApplicationContext() {
        return this.context;
    }

    public boolean isBluetoothLeEnable() {
        // Caches the system BluetoothManager in the static field on first use; the context field
        // must already be set, because getApplicationContext returns it.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService("bluetooth");
            if (bluetoothManager == null) {
                return false;
            }
        }
        // Refreshed on every call, which makes this method the one that prepares the adapter for
        // isBluetoothLeOpen and openBluetoothLe.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        // An adapter can exist on hardware without LE support, so the feature check is still
        // needed before returning true.
        if (!getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            return false;
        }
        return true;
    }

    public boolean isBluetoothLeOpen() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public abstract void sdkDestroy();

    public abstract void sdkInitialize(Context context, InitializeCallback initializeCallback);

    public abstract void startScanLe();

    public abstract void stopScanLe();

    public boolean openBluetoothLe() {
        // Returns true as soon as enable is requested, without waiting for the adapter to turn on;
        // the resulting state change is broadcast later as STATE_CHANGED.
        if (bluetoothAdapter == null) {
            return false;
        }
        if (bluetoothAdapter.isEnabled()) {
            return true;
        }
        bluetoothAdapter.enable();
        return true;
    }
}
