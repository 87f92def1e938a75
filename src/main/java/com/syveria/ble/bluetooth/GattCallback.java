/*
 * Drives a device connection from GATT events. After connecting it discovers services, then
 * enables notification on charFff2Uuid of serviceUuid and, once that descriptor write succeeds, on
 * charFf12Uuid of writeServiceUuid. The second success sends either a reconnect or a pairing
 * command built from randomInt and starts a response timeout. Notified values are routed by
 * characteristic to handleResponse or handleNotifyValue. On disconnect it tears state down and
 * either reports the loss or, when an upload to the same device was cut off, requeues the
 * unfinished request and reconnects.
 */
package com.syveria.ble.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.text.TextUtils;

import com.syveria.ble.bluetooth.impl.CmdStat;
import com.syveria.ble.bluetooth.impl.ConnState;
import com.syveria.ble.bluetooth.impl.ENABLE;
import com.syveria.ble.bluetooth.impl.LESTATUS;
import com.syveria.ble.util.DebugLogger;
import com.syveria.ble.util.Tools;

final class GattCallback extends BluetoothGattCallback {
    final LeController controller;

    GattCallback(LeController leController) {
        this.controller = leController;
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Status 0 is BluetoothGatt.GATT_SUCCESS; on failure the notification chain stops here
        // with only a log entry.
        if (status == 0) {
            DebugLogger.info("onDescriptorWrite", "Notify Success,status=" + status + " " + this.controller.targetUuid);
            this.controller.resetTimers();
            if (this.controller.enableMode == ENABLE.NOTIFY) {
                // targetUuid records which of the two notification steps just finished, so it is
                // updated before each enableNotify.
                if (this.controller.targetUuid.equals(LeController.serviceUuid)) {
                    this.controller.targetUuid = LeController.writeServiceUuid;
                    LeController.enableNotify(this.controller, gatt.getService(LeController.writeServiceUuid), LeController.charFf12Uuid, ENABLE.NOTIFY);
                } else if (this.controller.targetUuid.equals(LeController.writeServiceUuid)) {
                    // A reconnect sends SendReconnect instead of SendPairCode; both carry the same
                    // 3 bytes taken from randomInt.
                    if (this.controller.reconnecting) {
                        byte[] SendReconnect = TransUtil.SendReconnect(Tools.get3Byte(this.controller.randomInt));
                        this.controller.currentRequest = new CmdRequest(CmdStat.SendReconnect, SendReconnect);
                        this.controller.startResponseTimeout();
                        return;
                    }
                    byte[] SendPairCode = TransUtil.SendPairCode(Tools.get3Byte(this.controller.randomInt));
                    this.controller.currentRequest = new CmdRequest(CmdStat.SendPairCode, SendPairCode);
                    this.controller.startResponseTimeout();
                }
            }
        } else {
            DebugLogger.info("onDescriptorWrite", "Notify failed,status=" + status);
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
        DebugLogger.error("", "onReadRemoteRssi status=" + status);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // On discovery failure the link is dropped rather than retried.
        if (status == 0) {
            DebugLogger.info("onServicesDiscovered", "discoverServices successfully! ");
            this.controller.targetUuid = LeController.serviceUuid;
            LeController.enableNotify(this.controller, gatt.getService(LeController.serviceUuid), LeController.charFff2Uuid, ENABLE.NOTIFY);
            return;
        }
        DebugLogger.info("onServicesDiscovered", gatt.getDevice().getAddress() + "failed to discoverServices(GATT internal error)，" + " status: " + status);
        this.controller.disconnect();
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == 0) {
            DebugLogger.debug("onCharacteristicRead", "read successfully!  status=" + status + "-->" + (characteristic.getValue() != null ? Tools.Byte2hexString(characteristic.getValue()) : "null"));
        } else {
            DebugLogger.info("onCharaRead", "status:" + status);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == 0) {
            DebugLogger.debug("onCharacteristicWrite", "write successfully!  status=" + status + "-->" + (characteristic.getValue() != null ? Tools.Byte2hexString(characteristic.getValue()) : "null"));
        } else {
            DebugLogger.info("onCharaWrite", "write failed!" + status);
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        DebugLogger.error("", "onCharaChanged\n\n-->" + (characteristic.getValue() != null ? Tools.Byte2hexString(characteristic.getValue(), false) : "null"));
        // Values from any other characteristic are only logged.
        if (characteristic.getUuid().equals(LeController.charFff2Uuid)) {
            this.controller.handleResponse(characteristic.getValue());
        } else if (characteristic.getUuid().equals(LeController.charFf12Uuid)) {
            LeController.handleNotifyValue(this.controller, characteristic.getValue());
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED.
        if (newState == 2) {
            DebugLogger.error("STATE_CONNECTED", "CONNECTED:newState=2 status=" + status);
            // Cancels the connect timer and stops scanning before service discovery;
            // discoverServices returns at once and the result arrives in onServicesDiscovered.
            LeController.cancelTimer(this.controller.connectTimer);
            this.controller.stopScanLe();
            this.controller.gatt = gatt;
            DebugLogger.error("", "discoverServices()?" + this.controller.gatt.discoverServices());
            LeController.notifyConnState(this.controller, ConnState.CONNECTING);
        } else if (newState == 0) {
            DebugLogger.error("STATE_DISCONNECTED", "DISCONNECTED:newState=0 status=" + status);
            DebugLogger.error("onConnStateChange", "GATT_DISCONNECT...");
            try {
                // Teardown order: restore params, close the handle, clear connectState and
                // pendingQueue, then, unless the status is LE_BRACELET, drop queued uploads and
                // end any upload in progress.
                this.controller.recoverParams();
                LeController.terminateConnection();
                this.controller.closeGatt(gatt);
                this.controller.connectState = false;
                LeController.pendingQueue.clear();
                if (this.controller.getLeStatus() != LESTATUS.LE_BRACELET) {
                    LeController.requestUploadList.clear();
                    if (this.controller.isUploadFlag()) {
                        this.controller.finishUpload();
                    }
                }
                // A plain disconnect is reported unless all of these hold: an upload is flagged,
                // Bluetooth is on, and the lost device's address equals macCurrent.
                if (!this.controller.isUploadFlag() || !this.controller.isBluetoothLeOpen() || gatt.getDevice() == null || TextUtils.isEmpty(this.controller.macCurrent) || !gatt.getDevice().getAddress().equals(this.controller.macCurrent)) {
                    LeController.onDisconnected(this.controller);
                    return;
                }
                // The current request is requeued only when it is UploadChangeConnectSpeed,
                // UploadData or UploadDataComplete and has not completed.
                if (!(this.controller.currentRequest == null || (this.controller.currentRequest.getType() != CmdStat.UploadChangeConnectSpeed && this.controller.currentRequest.getType() != CmdStat.UploadData && this.controller.currentRequest.getType() != CmdStat.UploadDataComplete) || this.controller.currentRequest.isComplete())) {
                    LeController.requestUploadList.add(this.controller.currentRequest);
                    DebugLogger.error("onConnStateChange", "requestUploadList.add(currentRequest)? " + !this.controller.currentRequest.isComplete());
                }
                DebugLogger.info("onConnStateChange", "upload and then disconnect suddenly, reconnect directly");
                // Reconnects straight to the same device instead of scanning again; any exception
                // in this path is swallowed.
                LeController.startReconnect(this.controller);
                this.controller.stopScanLe();
                this.controller.connectLeDevice(gatt.getDevice());
            } catch (Exception e) {
            }
        }
    }
}
