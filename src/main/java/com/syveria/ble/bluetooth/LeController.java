package com.syveria.ble.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syveria.ble.bluetooth.impl.ApduCallback;
import com.syveria.ble.bluetooth.impl.CmdStat;
import com.syveria.ble.bluetooth.impl.ConnState;
import com.syveria.ble.bluetooth.impl.ENABLE;
import com.syveria.ble.bluetooth.impl.InitializeCallback;
import com.syveria.ble.bluetooth.impl.LESTATUS;
import com.syveria.ble.bluetooth.impl.LeCallback;
import com.syveria.ble.bluetooth.impl.OnConnectStateListener;
import com.syveria.ble.bluetooth.impl.OnGattLeListener;
import com.syveria.ble.bluetooth.impl.ScanType;
import com.syveria.ble.entity.LeDeviceEntity;
import com.syveria.ble.entity.PushInfoEntity;
import com.syveria.ble.util.DebugLogger;
import com.syveria.ble.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeoutException;

/**
 * The bracelet (BLE key device) controller, one per process.
 * <p>
 * The bracelet offers two GATT services. Service FFF0 carries the bracelet commands of TransUtil:
 * the app writes them to FFF1 and the bracelet answers on FFF2 in the same frame form (command,
 * sub-command, data, checksum), the answer starting with the command byte. Service FF10 is the
 * channel to the bracelet's secure element: APDU frames are written to FF11 and come back on FF12.
 * <p>
 * Connecting: scan, connect, discover, notify on FFF2 then FF12 (GattCallback), then send the pass
 * code randomInt, as SendPairCode to a new bracelet or SendReconnect to the bound one. A pairing
 * bracelet answers 01: the wearer has to double-tap it (CONNECTING_1), then 02: bound
 * (CONNECTING_3), after which the link is up (CONNECTED). 03 means the bracelet gave up waiting
 * (CONNECTING_TIMEOUT), anything else a wrong code (CONNECTING_UNPAIR). A reconnect is answered
 * 02 or refused.
 * <p>
 * The bracelet advertises, in its manufacturer specific field (AD type 0xFF), its bind byte (0x1A
 * once bound) and the 3-byte pass code of the phone it is bound to.
 * <p>
 * SE frames carry a header byte (frame count &lt;&lt; 4 | frame index); at most 15 frames. Frame
 * 0 is [header, kind, total length (2), data length (2), serial, up to 13 data bytes], later
 * frames are [header, serial, up to 18 data bytes]. Each request frame is acknowledged with
 * [~header, serial] before the next goes out; the app confirms answer frames the same way, every
 * three frames and at the end. Power on answers the ATR, power off is done once acknowledged.
 */
public class LeController extends AbstractBleManager {

    /**
     * Result of a secure-element operation. onComplete gets the answer (null for power off),
     * onError the cause (null when the bracelet is not connected or the request is empty),
     * onProgress the share of request frames sent, in percent.
     */
    public interface QuinticCallback<T> {
        void onError(Exception e);

        void onComplete(T t);

        void onProgress(int value);
    }

    /**
     * Told when an upload from the bracelet has ended, completely or because it failed.
     */
    interface UploadStateCallback {
        void onSyncComplete();

        void onDisconnectComplete();
    }

    static final int EVENT_CONNECT_TIMEOUT = 1;
    static final int EVENT_SCAN_TIMEOUT = 3;
    static final int EVENT_BLUETOOTH_OFF = 4;

    public static final SimpleDateFormat hhmmFormat = new SimpleDateFormat("HH:mm", Locale.US);
    public static final SimpleDateFormat yyyyMMdd_HHmmssFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    static final UUID serviceUuid = uuid16(0xFFF0);
    static final UUID charFff2Uuid = uuid16(0xFFF2);
    private static final UUID charFff1Uuid = uuid16(0xFFF1);
    static final UUID writeServiceUuid = uuid16(0xFF10);
    static final UUID charFf12Uuid = uuid16(0xFF12);
    private static final UUID charFf11Uuid = uuid16(0xFF11);
    private static final UUID CLIENT_CONFIG_UUID = uuid16(0x2902);

    /** Single-frame requests with serial 0; the kind byte is the CmdStat code. */
    static final byte[] powOnCmd = {0x10, (byte) 100, 0, 0, 0, 0, 0};
    static final byte[] powOffCmd = {0x10, (byte) 101, 0, 0, 0, 0, 0};

    private static final int BIND_BYTE_BOUND = 0x1A;
    private static final int CMD_PAIR = 0x01;
    private static final int CMD_RECONNECT = 0x04;
    private static final int ANSWER_WAIT_TAP = 0x01;
    private static final int ANSWER_BOUND = 0x02;
    private static final int ANSWER_TIMEOUT = 0x03;
    private static final int MAX_FRAMES = 15;
    private static final int FIRST_FRAME_DATA = 13;
    private static final int NEXT_FRAME_DATA = 18;
    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final long TAP_TIMEOUT_MS = 30000;
    private static final long RESPONSE_TIMEOUT_MS = 3000;
    private static final long DESCRIPTOR_RETRY_MS = 2000;
    private static final long APDU_RESEND_MS = 1000;
    private static final long POWER_OFF_SETTLE_MS = 100;
    private static final long SPEED_CHECK_MS = 3000;
    private static final int MAX_COMMAND_RETRIES = 2;

    /** Headers of the current SE exchange: confirmations sent, answer frames held, request frames acknowledged and sent, answer frames seen. */
    static final List<Integer> downSerials = Collections.synchronizedList(new ArrayList<Integer>());
    static final List<Integer> upSerials = Collections.synchronizedList(new ArrayList<Integer>());
    static final List<Integer> ackSerials = Collections.synchronizedList(new ArrayList<Integer>());
    static final List<Integer> pendingSerials = Collections.synchronizedList(new ArrayList<Integer>());
    static final List<Integer> sentSerials = Collections.synchronizedList(new ArrayList<Integer>());
    static final List<Integer> bufferSerials = Collections.synchronizedList(new ArrayList<Integer>());
    /** Bracelet commands waiting for the one in flight. */
    static final PriorityBlockingQueue<CmdRequest> pendingQueue = new PriorityBlockingQueue<CmdRequest>();
    /** Upload requests still to send. */
    static final List<CmdRequest> requestUploadList = Collections.synchronizedList(new ArrayList<CmdRequest>());

    public static final LeController INSTANCE = new LeController();

    /** True from CONNECTED until the link drops. */
    public volatile boolean connectState = false;
    /** The phone's pass code, 1..0xFFFFFF; kept with the binding. */
    public int randomInt;
    public PushInfoEntity pushInfo = new PushInfoEntity();

    volatile boolean isConnected;
    volatile boolean disconnectedByBracelet;
    volatile boolean reconnecting;
    volatile boolean poweredOn;
    /** Time of the last SE answer. */
    Object preApduTime;

    int totalFrames;
    int frameSerial;
    int responseIndex;
    int requestSerial;
    int resendCounter;
    int requestLength;
    int dataLength;
    byte frameHiLo;
    byte[] requestData;
    byte[] currentFrame;
    final List<byte[]> requestFrames = new ArrayList<byte[]>();
    final List<byte[]> responseFrames = Collections.synchronizedList(new ArrayList<byte[]>());
    volatile CmdStat currentCmd;
    volatile QuinticCallback quinticCallback;

    UUID targetUuid;
    ENABLE enableMode;
    volatile CmdRequest currentRequest;
    volatile Timer connectTimer;
    final BluetoothGattCallback gattCallback = new GattCallback(this);
    /** Push types (0 call, 1 SMS, 2 mail, 3 app) waiting for the bracelet; the head is in flight. */
    final List<Integer> pushList = new ArrayList<Integer>();
    UploadStateCallback uploadCallback;

    private volatile LESTATUS leStatus = LESTATUS.LE_BRACELET;
    private volatile OnGattLeListener onGattLeListener;
    private volatile OnConnectStateListener onConnectStateListener;
    private int scanTimeOutSeconds = 10;
    private final Set<String> reportedDevices = new HashSet<String>();
    private volatile Timer scanTimer;
    private volatile Timer commandTimer;
    private volatile Timer descriptorTimer;
    private volatile Timer apduTimer;
    private volatile Timer speedTimer;
    private int commandRetries;
    private LeCallback currentCallback;
    private final Map<CmdRequest, LeCallback> queuedCallbacks = new HashMap<CmdRequest, LeCallback>();
    /** The SE operation under way (APDU_POW_ON, APDU_POW_OFF or APDU_DOWN), null once answered. */
    private volatile CmdStat apduKind;
    private final ApduCallback<byte[]> apduDownCallback = new ApduDownCallback(this);
    private final ApduCallback<byte[]> apduUpCallback = new ApduUpCallback(this);
    private final ApduCallback<Byte> apduCheckCallback = new ApduCheckCallback(this);

    private LeController() {
    }

    public static LeController getInstance() {
        return INSTANCE;
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format(Locale.US, "0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    // ---------------------------------------------------------------- set-up

    /**
     * Keeps the context and reports whether Bluetooth LE can be used.
     */
    @Override
    public void sdkInitialize(Context context, InitializeCallback initializeCallback) {
        this.context = context;
        boolean ok = isBluetoothLeEnable();
        synchronized (AbstractBleManager.class) {
            initialized = ok;
        }
        if (ok) {
            if (loopTask == null) {
                loopTask = new PollingTask(this);
            }
            loopTask.configure(this, bluetoothAdapter);
        }
        if (initializeCallback != null) {
            initializeCallback.onInitialized(ok);
        }
    }

    @Override
    public void sdkDestroy() {
        stopScanLe();
        dropLink();
        synchronized (AbstractBleManager.class) {
            initialized = false;
        }
    }

    /**
     * Restores the stored binding (mac, pass code, reconnect flag); without one a fresh pass code
     * is drawn, saved once a bracelet is bound.
     */
    public void fetchConnectInfo(Context context) {
        Map<String, String> info = BindInfoStore.loadBindInfo();
        if (info != null) {
            String mac = info.get("mac");
            macCurrent = TextUtils.isEmpty(mac) || "null".equals(mac) ? null : mac;
            try {
                randomInt = Integer.parseInt(info.get("random"));
            } catch (NumberFormatException e) {
                randomInt = 0;
            }
            reConnFlag = Boolean.parseBoolean(info.get("reConnFlag"));
        }
        if (randomInt <= 0 || randomInt > 0xFFFFFF) {
            randomInt = new SecureRandom().nextInt(0xFFFFFF) + 1;
        }
    }

    public void setScanTimeOut(int seconds) {
        scanTimeOutSeconds = seconds;
    }

    public void setLeStatus(LESTATUS status) {
        leStatus = status;
    }

    public LESTATUS getLeStatus() {
        return leStatus;
    }

    public void setOnGattLeListener(OnGattLeListener listener) {
        onGattLeListener = listener;
    }

    public void setOnConnectStateListener(OnConnectStateListener listener) {
        onConnectStateListener = listener;
    }

    // ---------------------------------------------------------------- scanning

    /**
     * Scans until stopScanLe; every scan time-out without a usable bracelet reports
     * SCAN_TIMEOUT_NOTFOUND. Each bracelet seen is reported once per scan, the strongest first.
     */
    @Override
    public void startScanLe() {
        if (loopTask == null || !isBluetoothLeOpen()) {
            DebugLogger.warn("startScanLe", "Bluetooth LE is not ready");
            return;
        }
        synchronized (deviceList) {
            deviceList.clear();
            reportedDevices.clear();
        }
        loopTask.startScan();
        long period = scanTimeOutSeconds * 1000L;
        scanTimer = arm(scanTimer, new ScanStopTask(this), period, period);
    }

    @Override
    public void stopScanLe() {
        cancelTimer(scanTimer);
        if (loopTask != null) {
            loopTask.stopScan();
        }
    }

    @Override
    public boolean isScanning() {
        return loopTask != null && loopTask.isScanning();
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        int[] adv = parseAdvertising(scanRecord);
        if (device == null || adv == null) {
            return;
        }
        synchronized (deviceList) {
            for (LeDeviceEntity entity : deviceList) {
                if (entity.getDevice().getAddress().equals(device.getAddress())) {
                    entity.setRssi(rssi);
                    entity.setBindbyte(adv[0]);
                    entity.setPassCode(adv[1]);
                    entity.setScanRecord(scanRecord);
                    return;
                }
            }
            LeDeviceEntity entity = new LeDeviceEntity(device, rssi, adv[0], adv[1]);
            entity.setScanRecord(scanRecord);
            deviceList.add(entity);
        }
    }

    /**
     * {bind byte, pass code} from the bracelet's manufacturer specific field, or null when the
     * record has none.
     */
    private static int[] parseAdvertising(byte[] record) {
        int i = 0;
        while (record != null && i + 1 < record.length) {
            int length = record[i] & 0xFF;
            if (length == 0 || i + length >= record.length) {
                break;
            }
            if ((record[i + 1] & 0xFF) == 0xFF && length >= 5) {
                int bind = record[i + 2] & 0xFF;
                int pass = ((record[i + 3] & 0xFF) << 16) | ((record[i + 4] & 0xFF) << 8) | (record[i + 5] & 0xFF);
                return new int[]{bind, pass};
            }
            i += length + 1;
        }
        return null;
    }

    /**
     * Reports the strongest bracelet not reported yet in this scan.
     */
    void processScanResults() {
        LeDeviceEntity best = null;
        synchronized (deviceList) {
            for (LeDeviceEntity entity : deviceList) {
                if (!reportedDevices.contains(entity.getDevice().getAddress()) && (best == null || entity.compareTo(best) > 0)) {
                    best = entity;
                }
            }
            if (best == null) {
                return;
            }
            reportedDevices.add(best.getDevice().getAddress());
        }
        OnGattLeListener listener = onGattLeListener;
        if (listener != null) {
            listener.scanLeResult(best, scanTypeOf(best));
        }
    }

    /**
     * Unbound: CONNECT, or EXTRA_3 when the bound bracelet is looked for. Bound to this phone (its
     * pass code or mac): RECONNECT_NORMAL. Bound to another: EXTRA_1 when looking for the bound
     * bracelet, EXTRA_2 when configuring a new one.
     */
    private ScanType scanTypeOf(LeDeviceEntity entity) {
        if (entity.getBindbyte() != BIND_BYTE_BOUND) {
            return reConnFlag ? ScanType.EXTRA_3 : ScanType.CONNECT;
        }
        if (entity.getPassCode() == randomInt || entity.getDevice().getAddress().equals(macCurrent)) {
            return ScanType.RECONNECT_NORMAL;
        }
        return reConnFlag ? ScanType.EXTRA_1 : ScanType.EXTRA_2;
    }

    @Override
    void handleEvent(int event) {
        switch (event) {
            case EVENT_CONNECT_TIMEOUT:
                handleDisconnect(ConnState.CONNECTING_TIMEOUT);
                break;
            case EVENT_SCAN_TIMEOUT:
                if (isScanning()) {
                    notifyConnState(this, ConnState.SCAN_TIMEOUT_NOTFOUND);
                }
                break;
            case EVENT_BLUETOOTH_OFF:
                stopScanLe();
                if (gatt != null || connectState) {
                    dropLink();
                    notifyConnState(this, ConnState.DISCONNECT);
                }
                break;
            default:
                DebugLogger.warn("handleEvent", "unknown event " + event);
        }
    }

    // ---------------------------------------------------------------- connecting

    /**
     * Connects and does the handshake: a bracelet already bound to this phone gets SendReconnect, a new
     * one SendPairCode. Gives CONNECTING_TIMEOUT when no link comes up within 10 s.
     */
    public void connectLeDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        LeDeviceEntity entity = null;
        synchronized (deviceList) {
            for (LeDeviceEntity e : deviceList) {
                if (e.getDevice().getAddress().equals(device.getAddress())) {
                    entity = e;
                }
            }
        }
        reconnecting = reconnecting || (entity != null ? entity.getBindbyte() == BIND_BYTE_BOUND : reConnFlag);
        closeGatt(gatt);
        connectTimer = arm(connectTimer, new ControllerCommandTask(this, EVENT_CONNECT_TIMEOUT), CONNECT_TIMEOUT_MS);
        executor.execute(new GattConnectRunnable(this, device));
    }

    static void access$9500(LeController controller, ConnState state) {
        notifyConnState(controller, state);
    }

    static void notifyConnState(LeController controller, ConnState state) {
        DebugLogger.info("ConnState", state.name() + " " + state);
        OnGattLeListener gattLeListener = controller.onGattLeListener;
        if (gattLeListener != null) {
            gattLeListener.onConnect(state);
        }
        OnConnectStateListener stateListener = controller.onConnectStateListener;
        if (stateListener != null) {
            stateListener.onConnect(state);
        }
    }

    /**
     * Turns notifications on (or off) for one characteristic by writing its client configuration;
     * the write is retried by DescriptorWriteRetryTask. A service without it is not a bracelet:
     * CONNECT_ERROR.
     */
    static void enableNotify(LeController controller, BluetoothGattService service, UUID charUuid, ENABLE mode) {
        controller.enableMode = mode;
        BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(charUuid) : null;
        BluetoothGattDescriptor descriptor = characteristic != null ? characteristic.getDescriptor(CLIENT_CONFIG_UUID) : null;
        BluetoothGatt gatt = controller.gatt;
        if (descriptor == null || gatt == null) {
            DebugLogger.error("enableNotify", "no " + charUuid + " to enable");
            controller.connectTimer = arm(controller.connectTimer, new ConnectErrorTask(controller), 0);
            return;
        }
        gatt.setCharacteristicNotification(characteristic, mode != ENABLE.NONE);
        switch (mode) {
            case NOTIFY:
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                break;
            case INDICATE:
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                break;
            case BOTH:
                descriptor.setValue(new byte[]{0x03, 0x00});
                break;
            default:
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        controller.resendCounter = 0;
        // armed first: the answer may come back inside writeDescriptor
        controller.descriptorTimer = arm(controller.descriptorTimer, new DescriptorWriteRetryTask(controller, descriptor),
                DESCRIPTOR_RETRY_MS, DESCRIPTOR_RETRY_MS);
        gatt.writeDescriptor(descriptor);
    }

    void resetTimers() {
        cancelTimer(descriptorTimer);
        cancelTimer(commandTimer);
        resendCounter = 0;
    }

    static void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    private static Timer arm(Timer old, TimerTask task, long delay) {
        cancelTimer(old);
        Timer timer = new Timer("LeController", true);
        timer.schedule(task, delay);
        return timer;
    }

    private static Timer arm(Timer old, TimerTask task, long delay, long period) {
        cancelTimer(old);
        Timer timer = new Timer("LeController", true);
        timer.schedule(task, delay, period);
        return timer;
    }

    /**
     * An answer on FFF2: the pairing and reconnect answers drive the handshake, others complete
     * the command in flight with their data bytes. Frames with a wrong checksum are dropped.
     */
    void handleResponse(byte[] value) {
        if (value == null || value.length < 3) {
            return;
        }
        int command = value[0] & 0xFF;
        byte[] data = Arrays.copyOfRange(value, 2, value.length - 1);
        if (TransUtil.calcuCheckSum(command, value[1], data) != value[value.length - 1]) {
            DebugLogger.error("handleResponse", "bad checksum " + Tools.Byte2hexString(value));
            return;
        }
        int answer = data.length > 0 ? data[0] & 0xFF : -1;
        if (command == CMD_PAIR) {
            if (answer == ANSWER_WAIT_TAP) {
                cancelTimer(commandTimer);
                connectTimer = arm(connectTimer, new ControllerCommandTask(this, EVENT_CONNECT_TIMEOUT), TAP_TIMEOUT_MS);
                notifyConnState(this, ConnState.CONNECTING_1);
            } else if (answer == ANSWER_BOUND) {
                notifyConnState(this, ConnState.CONNECTING_3);
                access$9900(this, TransUtil.ResponseWithPairCode(), LESTATUS.LE_BRACELET);
                onLinkReady();
            } else {
                handleDisconnect(answer == ANSWER_TIMEOUT ? ConnState.CONNECTING_TIMEOUT : ConnState.CONNECTING_UNPAIR);
            }
        } else if (command == CMD_RECONNECT) {
            if (answer == ANSWER_BOUND) {
                onLinkReady();
            } else {
                handleDisconnect(ConnState.CONNECTING_UNPAIR);
            }
        } else {
            CmdRequest request = currentRequest;
            if (request != null && !request.isComplete() && (request.getDatas()[0] & 0xFF) == command) {
                completeRequest(data);
            }
        }
    }

    private void onLinkReady() {
        synchronized (pendingQueue) {
            if (currentRequest != null) {
                currentRequest.setComplete(true);
            }
            currentCallback = null;
        }
        cancelTimer(commandTimer);
        cancelTimer(connectTimer);
        BluetoothGatt linked = gatt;
        if (linked != null) {
            macCurrent = linked.getDevice().getAddress();
        }
        reconnecting = false;
        disconnectedByBracelet = false;
        isConnected = true;
        connectState = true;
        BindInfoStore.saveBindInfo(macCurrent, randomInt, true);
        notifyConnState(this, ConnState.CONNECTED);
        sendNextCommand();
    }

    /**
     * Ends the link from this side and reports why; no DISCONNECT follows.
     */
    void handleDisconnect(ConnState state) {
        dropLink();
        notifyConnState(this, state);
    }

    private void dropLink() {
        recoverParams();
        // close() alone ends the link and unregisters the GATT callback, so nothing more is reported
        closeGatt(gatt);
        connectState = false;
        synchronized (pendingQueue) {
            pendingQueue.clear();
            currentRequest = null;
        }
    }

    /**
     * Resets what belongs to one link; an SE operation still waiting fails.
     */
    void recoverParams() {
        isConnected = false;
        disconnectedByBracelet = true;
        reconnecting = false;
        poweredOn = false;
        cancelTimer(connectTimer);
        cancelTimer(commandTimer);
        cancelTimer(descriptorTimer);
        cancelTimer(speedTimer);
        QuinticCallback callback = quinticCallback;
        boolean waiting = apduKind != null;
        resetState();
        synchronized (pendingQueue) {
            currentCallback = null;
            queuedCallbacks.clear();
        }
        synchronized (pushList) {
            pushList.clear();
        }
        if (waiting && callback != null) {
            callback.onError(new IOException("the bracelet link was lost"));
        }
    }

    static void onDisconnected(LeController controller) {
        notifyConnState(controller, ConnState.DISCONNECT);
    }

    /**
     * The next connect goes straight to SendReconnect.
     */
    static void startReconnect(LeController controller) {
        controller.reconnecting = true;
    }

    // ---------------------------------------------------------------- bracelet commands

    private void sendCommand(CmdRequest request, LeCallback callback) {
        synchronized (pendingQueue) {
            if (currentRequest != null && !currentRequest.isComplete()) {
                queuedCallbacks.put(request, callback);
                pendingQueue.add(request);
                return;
            }
            currentRequest = request;
            currentCallback = callback;
        }
        startResponseTimeout();
    }

    private void sendNextCommand() {
        synchronized (pendingQueue) {
            if (!connectState || (currentRequest != null && !currentRequest.isComplete())) {
                return;
            }
            CmdRequest next = pendingQueue.poll();
            if (next == null) {
                return;
            }
            currentRequest = next;
            currentCallback = queuedCallbacks.remove(next);
        }
        startResponseTimeout();
    }

    /**
     * Writes currentRequest to FFF1; ControllerRetryTask writes it again when no answer comes.
     */
    void startResponseTimeout() {
        CmdRequest request = currentRequest;
        if (request == null) {
            return;
        }
        commandRetries = 0;
        commandTimer = arm(commandTimer, new ControllerRetryTask(this), RESPONSE_TIMEOUT_MS, RESPONSE_TIMEOUT_MS);
        access$9900(this, request.getDatas(), LESTATUS.LE_BRACELET);
    }

    /**
     * No answer in time: the request is written again twice, then it fails. A handshake that
     * fails ends the link with CONNECTING_TIMEOUT.
     */
    static void access$8100(LeController controller) {
        CmdRequest request = controller.currentRequest;
        if (request == null || request.isComplete()) {
            cancelTimer(controller.commandTimer);
            return;
        }
        if (controller.commandRetries++ < MAX_COMMAND_RETRIES) {
            access$9900(controller, request.getDatas(), LESTATUS.LE_BRACELET);
            return;
        }
        cancelTimer(controller.commandTimer);
        if (request.getType() == CmdStat.SendPairCode || request.getType() == CmdStat.SendReconnect) {
            controller.handleDisconnect(ConnState.CONNECTING_TIMEOUT);
            return;
        }
        LeCallback callback;
        synchronized (pendingQueue) {
            request.setComplete(true);
            callback = controller.currentCallback;
            controller.currentCallback = null;
        }
        if (callback != null) {
            callback.onFailed();
        }
        controller.sendNextCommand();
    }

    private void completeRequest(byte[] data) {
        LeCallback callback;
        synchronized (pendingQueue) {
            if (currentRequest == null || currentRequest.isComplete()) {
                return;
            }
            currentRequest.setComplete(true);
            callback = currentCallback;
            currentCallback = null;
        }
        cancelTimer(commandTimer);
        if (callback != null) {
            callback.onComplete(data);
        }
        sendNextCommand();
    }

    /**
     * Writes a frame to the bracelet: LE_BRACELET frames go to FFF1, LE_PAY_APDU frames to FF11.
     * A 2-byte SE frame is a confirmation and is counted in downSerials.
     */
    static boolean access$9900(LeController controller, byte[] frame, LESTATUS status) {
        boolean written = controller.writeFrame(frame, status);
        if (written && status == LESTATUS.LE_PAY_APDU && frame.length == 2) {
            downSerials.add(frame[0] & 0xFF);
        }
        return written;
    }

    private synchronized boolean writeFrame(byte[] frame, LESTATUS status) {
        BluetoothGatt linked = gatt;
        if (linked == null || frame == null) {
            return false;
        }
        boolean se = status == LESTATUS.LE_PAY_APDU;
        BluetoothGattService service = linked.getService(se ? writeServiceUuid : serviceUuid);
        BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(se ? charFf11Uuid : charFff1Uuid) : null;
        if (characteristic == null) {
            return false;
        }
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(frame);
        return linked.writeCharacteristic(characteristic);
    }

    // ---------------------------------------------------------------- pushes

    /**
     * Tells the bracelet about a call (0), SMS (1), mail (2) or app notification (3) as
     * PushInfo {type, 1}; pushes go out one at a time. Nothing is kept while not connected.
     */
    public void add2PushList(int type) {
        if (!connectState) {
            DebugLogger.warn("add2PushList", "not connected, push " + type + " dropped");
            return;
        }
        boolean idle;
        synchronized (pushList) {
            pushList.add(type);
            idle = pushList.size() == 1;
        }
        if (idle) {
            sendPush();
        }
    }

    private void sendPush() {
        int type;
        synchronized (pushList) {
            if (pushList.isEmpty()) {
                return;
            }
            type = pushList.get(0);
        }
        sendCommand(new CmdRequest(CmdStat.PushInfo, TransUtil.PushInfo(new byte[]{(byte) type, 1})), new ResetCallback(this));
    }

    static void resetSuccess(LeController controller) {
        synchronized (controller.pushList) {
            if (!controller.pushList.isEmpty()) {
                controller.pushList.remove(0);
            }
        }
        controller.sendPush();
    }

    static void resetFailure(LeController controller) {
        DebugLogger.error("push", "not taken by the bracelet, dropping " + controller.pushList);
    }

    // ---------------------------------------------------------------- secure element

    /**
     * Powers the bracelet's secure element on; onComplete gets the ATR.
     */
    public void smartCardPowerOn(QuinticCallback<byte[]> callback) {
        executor.execute(new PowerOnTask(this, callback));
    }

    public void smartCardPowerOff(QuinticCallback<Void> callback) {
        executor.execute(new PowerOffTask(this, callback));
    }

    /**
     * Sends a command APDU to the secure element; onComplete gets the response APDU.
     */
    public void sendApdu(byte[] apdu, QuinticCallback<byte[]> callback) {
        executor.execute(new ApduDownTask(this, callback, apdu));
    }

    QuinticCallback getQuinticCallback() {
        return quinticCallback;
    }

    static void storeRequest(LeController controller, byte[] apdu) {
        controller.requestData = apdu.clone();
        // 1..255; serial 0 belongs to the power frames
        controller.requestSerial = controller.requestSerial % 255 + 1;
    }

    static void splitRequestFrames(LeController controller, byte[] data) {
        int total = data.length <= FIRST_FRAME_DATA ? 1 : 1 + (data.length - FIRST_FRAME_DATA + NEXT_FRAME_DATA - 1) / NEXT_FRAME_DATA;
        if (total > MAX_FRAMES) {
            throw new IllegalArgumentException("APDU of " + data.length + " bytes needs more than " + MAX_FRAMES + " frames");
        }
        int totalLength = data.length + 7 + 2 * (total - 1);
        controller.requestFrames.clear();
        int offset = 0;
        for (int i = 0; i < total; i++) {
            int head = i == 0 ? 7 : 2;
            int n = Math.min(data.length - offset, i == 0 ? FIRST_FRAME_DATA : NEXT_FRAME_DATA);
            byte[] frame = new byte[head + n];
            frame[0] = (byte) ((total << 4) | i);
            if (i == 0) {
                frame[1] = (byte) CmdStat.APDU_DOWN.nCode;
                frame[2] = (byte) (totalLength >> 8);
                frame[3] = (byte) totalLength;
                frame[4] = (byte) (data.length >> 8);
                frame[5] = (byte) data.length;
                frame[6] = (byte) controller.requestSerial;
            } else {
                frame[1] = (byte) controller.requestSerial;
            }
            System.arraycopy(data, offset, frame, head, n);
            offset += n;
            controller.requestFrames.add(frame);
        }
        controller.totalFrames = total;
    }

    static void resetDownState() {
        sentSerials.clear();
        ackSerials.clear();
        pendingSerials.clear();
        bufferSerials.clear();
    }

    void markDownRunning() {
        apduKind = CmdStat.APDU_DOWN;
        responseFrames.clear();
        resendCounter = 0;
    }

    static void startDownTimer(LeController controller) {
        controller.apduTimer = arm(controller.apduTimer, new ApduResendTask(controller), APDU_RESEND_MS, APDU_RESEND_MS);
        sendNextFrame(controller);
    }

    static boolean hasPendingFrames() {
        return sentSerials.size() < INSTANCE.requestFrames.size();
    }

    static void sendNextFrame(LeController controller) {
        byte[] frame;
        int sent;
        synchronized (sentSerials) {
            sent = sentSerials.size();
            if (sent >= controller.requestFrames.size()) {
                return;
            }
            frame = controller.requestFrames.get(sent);
            sentSerials.add(frame[0] & 0xFF);
        }
        controller.currentFrame = frame;
        controller.resendCounter = 0;
        access$7600(controller);
        QuinticCallback callback = controller.quinticCallback;
        if (callback != null) {
            callback.onProgress((sent + 1) * 100 / controller.requestFrames.size());
        }
    }

    /**
     * Whether the last frame sent was acknowledged or the answer has begun (nothing to resend).
     */
    static boolean access$8500() {
        return ackSerials.size() >= sentSerials.size() || !bufferSerials.isEmpty();
    }

    static void access$7600(LeController controller) {
        controller.writeFrame(controller.currentFrame, LESTATUS.LE_PAY_APDU);
    }

    /**
     * Sends a power frame (currentFrame) and waits for its acknowledgement.
     */
    void startApduTimer() {
        apduKind = currentCmd;
        resetDownState();
        responseFrames.clear();
        requestFrames.clear();
        requestFrames.add(currentFrame);
        requestSerial = currentFrame[6] & 0xFF;
        totalFrames = 1;
        sentSerials.add(currentFrame[0] & 0xFF);
        resendCounter = 0;
        apduTimer = arm(apduTimer, new ApduResendTask(this), APDU_RESEND_MS, APDU_RESEND_MS);
        access$7600(this);
    }

    /**
     * Aborts the SE exchange under way.
     */
    void resetState() {
        cancelTimer(apduTimer);
        apduKind = null;
        currentCmd = null;
        clearUploadLists();
        resetDownState();
        responseFrames.clear();
    }

    void clearUploadLists() {
        upSerials.clear();
        downSerials.clear();
        responseIndex = 0;
    }

    /**
     * null: the request is through (all frames acknowledged, or the answer has begun), the answer
     * is awaited; power off is done then. Otherwise the answer of the operation under way.
     */
    void onCommandSuccess(byte[] data) {
        CmdStat kind = apduKind;
        if (data == null) {
            resendCounter = 0;
            if (kind == CmdStat.APDU_POW_OFF) {
                apduTimer = arm(apduTimer, new PendingWriteTask(this, currentFrame), POWER_OFF_SETTLE_MS);
            }
            return;
        }
        if (kind == null) {
            return;
        }
        apduKind = null;
        cancelTimer(apduTimer);
        currentCmd = null;
        if (kind == CmdStat.APDU_POW_ON) {
            poweredOn = true;
        }
        if (kind != CmdStat.APDU_POW_OFF) {
            preApduTime = new Date();
        }
        QuinticCallback callback = quinticCallback;
        if (callback != null) {
            callback.onComplete(kind == CmdStat.APDU_POW_OFF ? null : data);
        }
    }

    void onCommandError() {
        CmdStat kind = apduKind;
        resetState();
        QuinticCallback callback = quinticCallback;
        if (kind != null && callback != null) {
            callback.onError(new TimeoutException("no answer from the bracelet"));
        }
    }

    static void prepareFirstFrame(LeController controller) {
        controller.resendCounter = 0;
    }

    /**
     * Confirms the answer frames held, off the notification thread, then checks whether the
     * answer is complete.
     */
    void sendResponseList() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new ResponseSendTask(LeController.this).run();
                apduCheckCallback.onSuccess(currentFrame);
            }
        });
    }

    static void handleDuplicateFrame(LeController controller, int header, byte[] data) {
        DebugLogger.info("ApduUp", "repeated frame " + Tools.Byte2hexString(data) + ", confirmed again");
        controller.writeFrame(new byte[]{(byte) header, (byte) controller.requestSerial}, LESTATUS.LE_PAY_APDU);
    }

    static byte[] mergeResponse(LeController controller, List<byte[]> frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (frames) {
            for (byte[] frame : frames) {
                out.write(frame, 0, frame.length);
            }
        }
        byte[] all = out.toByteArray();
        return all.length > controller.dataLength ? Arrays.copyOf(all, controller.dataLength) : all;
    }

    /**
     * FF12: a 2-byte value acknowledges a request frame, a longer one is an answer frame.
     */
    static void handleNotifyValue(LeController controller, byte[] value) {
        if (value == null || value.length < 2) {
            return;
        }
        if (value.length == 2) {
            controller.apduDownCallback.onSuccess(value);
        } else {
            controller.apduUpCallback.onSuccess(value);
        }
    }

    // ---------------------------------------------------------------- upload

    /**
     * Whether an upload from the bracelet is under way: upload requests are queued or one is in
     * flight.
     */
    boolean isUploadFlag() {
        CmdRequest request = currentRequest;
        return !requestUploadList.isEmpty() || (request != null && !request.isComplete()
                && (request.getType() == CmdStat.UploadChangeConnectSpeed || request.getType() == CmdStat.UploadData
                || request.getType() == CmdStat.UploadDataComplete));
    }

    /**
     * Asks the bracelet for the faster connection an upload needs; it drops the link and the
     * upload goes on after the reconnect. Sent again after 3 s while the link stays up.
     */
    void changeConnectSpeed() {
        disconnectedByBracelet = false;
        sendCommand(new CmdRequest(CmdStat.UploadChangeConnectSpeed, TransUtil.UploadChangeConnectSpeed()), new UploadCallback(this));
        speedTimer = arm(speedTimer, new ChangeSpeedCheckTask(this), SPEED_CHECK_MS);
    }

    /**
     * Sends the next queued upload request, or UploadDataComplete when none is left.
     */
    void sendUploadData() {
        CmdRequest next = null;
        synchronized (requestUploadList) {
            if (!requestUploadList.isEmpty()) {
                next = requestUploadList.remove(0);
            }
        }
        if (next != null) {
            next.setComplete(false);
            sendCommand(next, new DataCallback(this));
        } else {
            sendCommand(new CmdRequest(CmdStat.UploadDataComplete, TransUtil.UploadDataComplete()), new FinishCallback(this));
        }
    }

    static void handleUploadData(LeController controller, byte[] data) {
        DebugLogger.info("upload", Tools.Byte2hexString(data));
        controller.sendUploadData();
    }

    void uploadFailed() {
        requestUploadList.clear();
        new Handler(Looper.getMainLooper()).post(new DisconnectCompleteRunnable(this));
    }

    void finishUpload() {
        new Handler(Looper.getMainLooper()).post(new SyncCompleteRunnable(this));
    }

    /**
     * Ends the upload bookkeeping.
     */
    static void access$11700(LeController controller) {
        requestUploadList.clear();
        cancelTimer(controller.speedTimer);
    }
}
