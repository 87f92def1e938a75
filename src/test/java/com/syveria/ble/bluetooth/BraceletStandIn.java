/*
 * Imitates a bracelet for Robolectric tests of LeController. The constructor registers a shadow
 * device whose GATT connection interceptor adds the two services and keeps the BluetoothGatt the
 * app opens. linkUp waits for that gatt and reports the connection, so it must run before answer,
 * notify or lastWrite, which all use it. The app's writes are read by polling the shadow's latest
 * written bytes. Each reply is delivered by setting a characteristic value and calling the app's
 * GATT callback directly on the test thread. connectAndPair and serveApdu chain these steps into a
 * pairing and into one framed secure-element exchange.
 */
package com.syveria.ble.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syveria.ble.bluetooth.impl.ConnState;
import com.syveria.ble.bluetooth.impl.OnGattLeListener;
import com.syveria.ble.bluetooth.impl.ScanType;
import com.syveria.ble.entity.LeDeviceEntity;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bracelet for tests: it advertises, serves the FFF0 and FF10 services through Robolectric's
 * GATT shadows, and answers what the app writes by calling the app's GATT callback, as the radio
 * would. Its secure element acknowledges each request frame and answers in frames.
 */
final class BraceletStandIn {
    /**
     * Short ids on the Bluetooth base UUID. In each service built by service(), the first id after
     * the service is the writable characteristic and the second the notifying one. FFF2 carries
     * bracelet answers, and FF12 carries the secure-element frames and acknowledgements.
     */
    static final UUID FFF0 = uuid(0xFFF0);
    static final UUID FFF1 = uuid(0xFFF1);
    static final UUID FFF2 = uuid(0xFFF2);
    static final UUID FF10 = uuid(0xFF10);
    static final UUID FF11 = uuid(0xFF11);
    static final UUID FF12 = uuid(0xFF12);
    /**
     * Client Characteristic Configuration descriptor, which the app writes to turn notifications
     * on.
     */
    private static final UUID CCCD = uuid(0x2902);

    final BluetoothDevice device;
    /**
     * Set from the connection interceptor, which runs when the app calls connectGatt on the
     * controller's thread, and read by the polling test thread; null until then.
     */
    private volatile BluetoothGatt gatt;
    /**
     * The array awaitNewWrite last returned, compared by reference, so it marks which write has
     * already been consumed.
     */
    private byte[] lastSeen;

    BraceletStandIn(String mac, String name) {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        device = manager.getAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Runs when the app connects. Both services become discoverable before the gatt is
        // published, so linkUp never sees a gatt without them.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(service(FFF0, FFF1, FFF2));
            shadowOf(g).addDiscoverableService(service(FF10, FF11, FF12));
            gatt = g;
        });
    }

    /**
     * Bluetooth LE present and on, and LeController initialised on this test's application.
     */
    static void prepareController() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        AbstractBleManager.bluetoothManager = null;
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        LeController.INSTANCE.sdkDestroy();
        LeController.INSTANCE.macCurrent = null;
        LeController.INSTANCE.randomInt = 0;
        LeController.INSTANCE.setReConnFlag(false);
        LeController.INSTANCE.sdkInitialize(app, null);
        LeController.INSTANCE.fetchConnectInfo(app);
    }

    private static UUID uuid(int shortUuid) {
        // For example, 0xFFF0 gives 0000fff0-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    private static BluetoothGattService service(UUID serviceUuid, UUID writeUuid, UUID notifyUuid) {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write characteristic allows writes with and without response, so the app may use
        // either write type.
        service.addCharacteristic(new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    /**
     * One advertising report: flags, then the manufacturer field with bind byte and pass code.
     */
    void advertise(int bindByte, int passCode) {
        // Two AD structures. The first has length 2, type 0x01 (flags) and value 0x06. The second
        // has length 5 and type 0xFF (manufacturer data), with the bind byte and the low 24 bits
        // of passCode, high byte first. A passCode of 0x123456 gives 0x12, 0x34, 0x56.
        byte[] record = {0x02, 0x01, 0x06, 0x05, (byte) 0xFF, (byte) bindByte,
                (byte) (passCode >> 16), (byte) (passCode >> 8), (byte) passCode};
        // Feeds the record straight into the controller's scan callback at an RSSI of -50; the
        // tests see a report only after processScanResults.
        LeController.INSTANCE.onLeScan(device, -50, record);
    }

    /**
     * Waits for the app's connectGatt (it runs on the controller's thread), then the link comes up.
     */
    void linkUp() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Idling the main looper each round lets
        // work the controller posted there run.
        for (int i = 0; i < 500 && gatt == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (gatt == null) {
            throw new AssertionError("the app never connected");
        }
        // Tells the app's callback the link is connected, which lets the app go on with its
        // connection steps.
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    boolean connected() {
        // False before the app connects and after it closes the gatt.
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    byte[] lastWrite() {
        // The latest bytes written to a characteristic of the gatt; callers treat null as no write
        // yet.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /**
     * The next frame the app writes after the last one seen here.
     */
    byte[] awaitNewWrite() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            byte[] written = lastWrite();
            // Compared by reference with lastSeen, not by content.
            if (written != null && written != lastSeen) {
                lastSeen = written;
                return written;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the app wrote nothing more");
    }

    /**
     * A bracelet answer on FFF2: command, sub-command (data length), data, checksum.
     */
    void answer(int command, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each int keeps only its low eight bits, so 0x1FF sends 0xFF.
            bytes[i] = (byte) data[i];
        }
        // TransUtil.format puts the command, the data length as sub-command, the data and a
        // checksum into one frame. For example, answer(0x01, 0x02) sends command 0x01 with the
        // single data byte 0x02.
        notify(FFF0, FFF2, TransUtil.format(command, data.length, bytes));
    }

    void notify(UUID serviceUuid, UUID charUuid, byte[] value) {
        // Looks up the characteristic on the app's gatt and calls onCharacteristicChanged
        // synchronously on the caller's thread, as a notification from the bracelet would.
        BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(charUuid);
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * Connects the controller to this bracelet and pairs it (the wearer taps at once).
     */
    void connectAndPair() throws InterruptedException {
        LeController.INSTANCE.connectLeDevice(device);
        linkUp();
        // The first write awaited is whatever the app sends once the link is up. The 0x01 answer
        // with data 0x02 that follows is the pairing reply.
        awaitNewWrite();
        answer(0x01, 0x02);
        // Marks the app's current latest write as seen, so a write made in response to the pairing
        // answer is not taken for the next request by serveApdu.
        lastSeen = lastWrite();
    }

    /**
     * Plays the secure element for one exchange: acknowledges each request frame as it comes
     * ([~header, serial]), then sends answer in frames and waits for the app's confirmation of
     * the last one. Returns the request's data bytes.
     */
    byte[] serveApdu(int kind, byte[] answer) throws InterruptedException {
        // In request frames, byte 0 holds the frame count in its high nibble and the frame index
        // in its low nibble. The first frame has a 7-byte header with the serial at byte 6; later
        // frames have a 2-byte header with the serial at byte 1. A 20-byte request arrives as 0x20
        // with 13 data bytes, then 0x21 with 7.
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        int serial;
        int total;
        int index = 0;
        do {
            byte[] frame = awaitNewWrite();
            total = (frame[0] & 0xF0) >> 4;
            // The index is checked, then advanced, so frames must arrive as 0, 1, 2 in order.
            if ((frame[0] & 0x0F) != index++) {
                throw new AssertionError("request frame out of order: " + frame[0]);
            }
            int head = index == 1 ? 7 : 2;
            serial = index == 1 ? frame[6] & 0xFF : frame[1] & 0xFF;
            // An empty request, as for power-on, is a lone 7-byte frame and adds nothing.
            request.write(frame, head, frame.length - head);
            // Each frame is acknowledged at once with its inverted header byte and the serial,
            // before the app sends the next.
            notify(FF10, FF12, new byte[]{(byte) ~frame[0], (byte) serial});
        } while (index < total);
        byte[] last = null;
        // The answer frames reuse the request's serial. answerFrames always yields at least one
        // frame, so last is set.
        for (byte[] frame : answerFrames(kind, serial, answer)) {
            notify(FF10, FF12, frame);
            last = frame;
        }
        // The app confirms the answer by writing two bytes: the inverted header of the last answer
        // frame and the serial. A two-frame answer ends with header 0x21, which is confirmed as
        // 0xDE.
        byte[] confirmation = {(byte) ~last[0], (byte) serial};
        for (int i = 0; i < 500; i++) {
            byte[] written = lastWrite();
            // Matched by content because the confirmation is built by the app. lastSeen is moved
            // past it so the next exchange starts after it.
            if (written != null && written.length == 2 && written[0] == confirmation[0] && written[1] == confirmation[1]) {
                lastSeen = written;
                return request.toByteArray();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not confirm the answer");
    }

    private static List<byte[]> answerFrames(int kind, int serial, byte[] data) {
        // The first frame carries up to 13 data bytes and each later one up to 18, so this is 1
        // plus the ceiling of (length - 13) / 18. Thirty bytes give 1 + 34 / 18 = 2 frames, 32
        // bytes give 3, and empty data gives one frame.
        int total = data.length <= 13 ? 1 : 1 + (data.length - 13 + 17) / 18;
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        int offset = 0;
        for (int i = 0; i < total; i++) {
            int head = i == 0 ? 7 : 2;
            int n = Math.min(data.length - offset, i == 0 ? 13 : 18);
            byte[] frame = new byte[head + n];
            // Header byte as in the request: count in the high nibble, index in the low.
            frame[0] = (byte) ((total << 4) | i);
            if (i == 0) {
                frame[1] = (byte) kind;
                // Byte 3 is the length of all frames together: the data, plus the 7-byte first
                // header, plus 2 bytes for each later frame. Thirty data bytes in two frames give
                // 30 + 7 + 2 = 39, which is 20 + 19. Bytes 2 and 4 stay zero.
                frame[3] = (byte) (data.length + 7 + 2 * (total - 1));
                frame[5] = (byte) data.length;
                frame[6] = (byte) serial;
            } else {
                frame[1] = (byte) serial;
            }
            System.arraycopy(data, offset, frame, head, n);
            offset += n;
            frames.add(frame);
        }
        return frames;
    }

    /**
     * Records what the controller reports.
     */
    static final class Recorder implements OnGattLeListener {
        /**
         * Thread-safe lists, since the controller may report from its own thread while the test
         * reads them.
         */
        final List<ConnState> states = new CopyOnWriteArrayList<>();
        final List<ScanType> scans = new CopyOnWriteArrayList<>();

        @Override
        public void onConnect(ConnState state) {
            states.add(state);
        }

        @Override
        public void scanLeResult(LeDeviceEntity entity, ScanType type) {
            scans.add(type);
        }
    }
}
