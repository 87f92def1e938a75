/*
 * Tests the key communication service as another app would use it, through the binder proxy over a
 * Bluetooth LE key that Robolectric simulates. The first test grants Bluetooth permissions,
 * registers a named, connected key device whose GATT connection exposes one service with a write
 * and a notify characteristic, then drives enum_device, connect, sendCommand, disconnect and reset
 * through the proxy. A second thread plays the key during sendCommand, because that call blocks
 * until the notifications arrive. The second test checks the frame size limit of ApduMaker
 * directly.
 */
package com.evratra.aidlBleService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * J16: another app binds IUKeyCommService and, through the IService proxy, lists the "ble_oudun"
 * key, connects it, sends an APDU and gets the key's answer back, then disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class IUKeyCommServiceTest {
    private static final UUID SERVICE = UUID.fromString("6e401501-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("00001502-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("00001503-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set by the connection interceptor when the service opens the GATT link, and read from the
     * key thread in answerSelect, so it is volatile.
     */
    private volatile BluetoothGatt link;

    @Test
    public void clientListsConnectsAndExchangesAnApduThroughTheProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setEnabled(true);
        BluetoothDevice key = manager.getAdapter().getRemoteDevice("D0:11:22:33:44:55");
        shadowOf(key).setName("ble_oudun");
        // Runs when the service connects to the key: gives the new GATT the key's service for
        // discovery and keeps it so the test can later drive its callbacks.
        shadowOf(key).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(keyService());
            link = gatt;
        });
        // Registers the key with the manager as a connected GATT device, so it can be listed.
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, key);

        IBinder binder = Robolectric.buildService(IUKeyCommService.class).create().get().onBind(new Intent());
        IService client = IService.Stub.asInterface(remote(binder));
        // Confirms that calls go through the marshalling proxy rather than straight to the service
        // object.
        assertTrue(client.getClass().getName().endsWith("Proxy"));

        // The entry puts the handle 1000 before the device name and ends with "@@", and that same
        // handle addresses the key in each later call.
        assertEquals("1000ble_oudun@@", client.enum_device(0));
        assertEquals(1, client.connect(1000));
        // Reports the link to the key's address as connected, which connect alone does not do in
        // the simulated stack.
        shadowOf(link).notifyConnection(key.getAddress());

        // The key answers on its own thread, because sendCommand blocks until the answer
        // notifications arrive.
        Thread device = new Thread(this::answerSelect);
        device.start();
        // The command goes in as ten hex characters, and answerSelect expects the 5 raw bytes 00
        // A4 04 00 00 on the write characteristic, so the service turns the hex text into bytes
        // before writing.
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, client.sendCommand(1000, "00A4040000".getBytes()));
        device.join();
        assertEquals(0, client.disconnect(1000));
        assertNull(client.reset(1000));
    }

    @Test
    public void aFrameCarriesAtMost255BytesOfData() throws Exception {
        // 256 bytes of data is one more than a frame holds, so socketSendApdu returns null.
        char[] data = new char[256];
        Arrays.fill(data, 'a');
        assertNull(ApduMaker.socketSendApdu(ApduMaker.SEND_COMMAND, new String(data)));
        byte[] frame = ApduMaker.socketSendApdu(ApduMaker.SEND_COMMAND, new String(data, 0, 255));
        // ISO-8859-1 maps each byte to one char, so the frame goes through as a string unchanged,
        // and splitting it gives 258 elements: the 255 data bytes plus 3 more.
        assertEquals(258, ApduMaker.divideSocketApdu(new String(frame, StandardCharsets.ISO_8859_1)).length);
    }

    /**
     * The key: waits for the 5-byte command after the request head, then answers with a head
     * announcing one data notification and the status word 90 00.
     */
    private void answerSelect() {
        try {
            // Polls for up to 300 × 10 ms, about 3 s; if the command never arrives it returns
            // without answering, and sendCommand in the test thread fails instead.
            for (int i = 0; i < 300; i++) {
                byte[] written = shadowOf(link).getLatestWrittenBytes();
                // The 5-byte length tells the command apart from the shorter request head written
                // before it.
                if (written != null && written.length == 5) {
                    assertArrayEquals(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x00}, written);
                    notifyClient(new byte[]{(byte) 0x83, 0x2B, (byte) 0xC3, (byte) 0xA1, 0x00, 0x01});
                    notifyClient(new byte[]{(byte) 0x90, 0x00});
                    return;
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void notifyClient(byte[] value) {
        // Raises a notification on the notify characteristic by setting its value and calling the
        // service's GATT callback directly, as the stack would.
        BluetoothGattCharacteristic characteristic = link.getService(SERVICE).getCharacteristic(NOTIFY);
        characteristic.setValue(value);
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, characteristic);
    }

    private static BluetoothGattService keyService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The notify characteristic carries a CCCD so the service can enable notifications on it.
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    /**
     * The service's binder as another process sees it: no local interface, so asInterface gives
     * the Proxy, and every call is marshalled through transact.
     */
    private static IBinder remote(IBinder service) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }
}
