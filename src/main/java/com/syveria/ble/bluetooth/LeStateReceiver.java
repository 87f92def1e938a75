package com.syveria.ble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syveria.ble.util.DebugLogger;

/**
 * Follows the adapter's on/off broadcasts for one manager. When the radio goes off the link is
 * gone without a GATT callback, so the manager is told to drop it.
 */
final class LeStateReceiver extends BroadcastReceiver {
    private final AbstractBleManager manager;

    LeStateReceiver(AbstractBleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        DebugLogger.info("LeStateReceiver", "adapter state " + state);
        if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
            manager.handleEvent(LeController.EVENT_BLUETOOTH_OFF);
        }
    }
}
