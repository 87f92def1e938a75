/*
 * Drives BLE peripherals whose advertised name equals DEVICETAG through the Android GATT API: it
 * scans for them, numbers them, connects, turns on notifications and exchanges framed command and
 * reply packets. enumDevice or enumDeviceAdress fills three shared maps that connect and
 * disconnect later read. After a connect, the GATT callback discovers services and calls
 * enableTXNotification, which sets enableRxTx. sendCommand splits a command into a header and
 * 20-byte chunks that are written one at a time behind the isCharacteristicBufferEmpty gate, and
 * the notification handler reassembles the reply into the packet buffer. enumDevice,
 * connect(String) and the send methods block their caller by spinning on volatile flags that the
 * Bluetooth callbacks set, so the calls must follow the order scan, connect, send.
 */
package com.evratra.aidlBleService;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds at most one GATT connection at a time in mBluetoothGatt and assembles replies in a single
 * buffer, so commands must be sent one at a time.
 */
@SuppressLint("NewApi")
public class BleDevice implements IUKeyDevice {

	private final static String TAG = IUKeyCommService.class.getSimpleName();

	public final static UUID TX_POWER_UUID = UUID
			.fromString("00001804-0000-1000-8000-00805f9b34fb");
	public final static UUID TX_POWER_LEVEL_UUID = UUID
			.fromString("00002a07-0000-1000-8000-00805f9b34fb");
	/**
	 * Client characteristic configuration descriptor; enableTXNotification writes
	 * ENABLE_NOTIFICATION_VALUE to it on TxChar.
	 */
	public final static UUID CCCD = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public final static UUID FIRMWARE_REVISON_UUID = UUID
			.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public final static UUID DIS_UUID = UUID
			.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	/**
	 * Custom service that holds both data characteristics.
	 */
	public static final UUID RX_SERVICE_UUID = UUID
			.fromString("6e401501-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * RxChar: commands are written to it by writeRXCharacteristic and My_sendCommand.
	 */
	public static final UUID RX_CHAR_UUID = UUID
			.fromString("00001502-0000-1000-8000-00805f9b34fb");
	/**
	 * TxChar: the device notifies replies on it, and handleTheReceivedCharacteristic accepts only
	 * notifications with this UUID.
	 */
	public static final UUID TX_CHAR_UUID = UUID
			.fromString("00001503-0000-1000-8000-00805f9b34fb");

	private static final String MY_DEVICE_NAME = "Nordic_UART";

	/**
	 * Only devices whose advertised name equals this string are added by addDevice.
	 */
	private static final String DEVICETAG = "ble_oudun";

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	/**
	 * Static, so every BleDevice instance shares it; the GATT callback moves it to connected or
	 * disconnected, and disconnect does nothing while it is STATE_DISCONNECTED.
	 */
	private static int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Device number recorded by connect(String); -1 means none, and sendCommand disconnects after
	 * a reply timeout only when it is set.
	 */
	private int mConnectIndex = -1;

	/**
	 * All timeouts and waits are in milliseconds, measured with System.currentTimeMillis in spin
	 * loops.
	 */
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int RESPONSE_TIMEOUT = 3000;
	private static final int TX_TIMEOUT = 3000;
	private static final int TX_WAIT = 20;
	/**
	 * A delayed task stops the scan after SCAN_PERIOD; SCAN_TIMEOUT is slightly longer, so the
	 * enumerate wait normally ends when mScanning drops rather than by timing out.
	 */
	private static final long SCAN_PERIOD = 3000;
	private static final int SCAN_TIMEOUT = 3500;
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Address of the last connection attempt; connectBleDevice reuses mBluetoothGatt only for a
	 * matching address, and disconnect compares against it.
	 */
	private String mBleDeviceAddress = null;
	/**
	 * Set by connectBleDevice and cleared to null by the disconnect callback.
	 */
	private BluetoothGatt mBluetoothGatt = null;
	private Context mContext = null;
	private HandlerThread mHandlerThread = null;
	private BluetoothGattService RxService = null;
	private BluetoothGattCharacteristic TxChar = null;
	private BluetoothGattCharacteristic RxChar = null;
	/**
	 * True from scan start until the delayed stop task runs; the enumerate methods spin on it.
	 */
	private volatile boolean mScanning = false;
	/**
	 * Set once notifications are requested on TxChar; writeRXCharacteristic refuses to write while
	 * it is false, and connect(String) waits for it.
	 */
	private volatile boolean enableRxTx = false;
	private String mDeviceAdress = "00:00:5E:00:53:01";

	/**
	 * Keyed by address, with the advertised name as value; enumDeviceAdress returns a copy of it.
	 */
	private final HashMap<String, String> bleNameAddrHashMap = new HashMap<String, String>();
	/**
	 * Device number to name; enumDevice returns this map itself, so later scans keep changing what
	 * the caller holds.
	 */
	private final HashMap<Integer, String> bleNumNameHashMap = new HashMap<Integer, String>();
	/**
	 * Address to device number; connect(int) and disconnect search it by value to find an address.
	 */
	private final HashMap<String, Integer> bleNumAddrHashMap = new HashMap<String, Integer>();

	 /**
	  * Devices already numbered; addDevice checks it by address, so a device seen again in a later
	  * scan keeps its first number.
	  */
	 List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>(); 
	 /**
	  * Next device number. Numbers start at 1000, rise by one for each new device and are never
	  * reset, so each number stays unique for this instance.
	  */
	 private int bleNumber = 1000;
	/**
	 * Receive state shared with handleTheReceivedCharacteristic: dataReceiving is true between a
	 * reply header and its last chunk, packet_num counts the chunks still expected, index_rx is
	 * the write position in packet and packet_length is its fill.
	 */
	private boolean dataReceiving = false;
	/**
	 * Set when the last expected chunk arrives; the send methods spin on it and clear it after
	 * copying the reply.
	 */
	private volatile boolean isPacketFull = false;
	/**
	 * True when no characteristic write is in flight; writeRXCharacteristic sets it false before
	 * each write and onCharacteristicWrite sets it back.
	 */
	private volatile boolean isCharacteristicBufferEmpty = true;
	private int packet_length = 0;
	private int index_rx = 0;
	private int packet_num = 0;
	/**
	 * Reply buffer; handleTheReceivedCharacteristic drops a reply that would pass 1024 bytes.
	 */
	private final byte[] packet = new byte[1024];
	private static final byte HEAD_0 = (byte) 0xAE;
	private static final byte HEAD_1 = (byte) 0xAE;
	/**
	 * First four bytes of the outgoing header built by makePackageToSend; incoming headers are
	 * recognized by HEAD_00 and HEAD_01 only.
	 */
	private static final byte HEAD_00 = (byte) 0x83;
	private static final byte HEAD_01 = (byte) 0x2B;
	private static final byte HEAD_02 = (byte) 0xC3;
	private static final byte HEAD_03 = (byte) 0xA1;
	private static final byte HEAD_04 = 0x00;
	private static final byte OnOf = 0x01;
	/**
	 * Only stores the context; initialize sets up Bluetooth lazily on the first scan.
	 */
	public BleDevice(Context context) {
		mContext = context;
	}

	public boolean SetDeviceAddress(String deviceAdress) {
		mDeviceAdress = deviceAdress;
		return true;
	}

	/**
	 * Enumerate ble devices which name is “ble_oudun”,and return the map
	 * numDevicesList of the ble devices,map(key,value): (device number,device
	 * name).
	 * 
	 * @return the map of the ble devices.
	 */

	public HashMap<Integer, String> enumDevice() {
		// Blocks the caller. It starts a scan, adds devices already connected over GATT, then
		// spins until the stop task clears mScanning or SCAN_TIMEOUT passes. Returns null only
		// when initialization fails; an empty map means no matching device was found in this scan
		// or any earlier one.
		if (!initialize()) {
			return null;
		}
		scanLeDevice(true);
		addHaveConnectedDevice();
		long startTime = System.currentTimeMillis();
		// If a scan was already running, scanLeDevice started nothing and this loop waits for that
		// scan's stop task.
		while (mScanning) {
			long usedTime = System.currentTimeMillis() - startTime;
			if (usedTime < SCAN_TIMEOUT) {
				// waiting...
			} else {
				break;
			}

		}
		Log.i(TAG, "Scan ble devices completed.  " + (System.currentTimeMillis() - startTime)
				+ " ms");
		return bleNumNameHashMap;
	}

	public HashMap<String, String> enumDeviceAdress() {
		// Runs the same scan and wait as enumDevice, but returns an address-to-name copy instead
		// of the numbered map.
		if (!initialize()) {
			return null;
		}
		scanLeDevice(true);
		addHaveConnectedDevice();
		long startTime = System.currentTimeMillis();
		while (mScanning) {
			long usedTime = System.currentTimeMillis() - startTime;
			if (usedTime < SCAN_TIMEOUT) {
				// waiting...
			} else {
				break;
			}

		}
		Log.i(TAG, "Scan ble devices completed.  " + (System.currentTimeMillis() - startTime)
				+ " ms");
		// Example: with scanned addresses A and B and B reported as bound, only B is left; with
		// nothing bound, the full copy is returned.
		BoundBleDevice mBoundBleDevice = new BoundBleDevice(mContext);
		DeviceBoundInfo deviceBoundInfo = new DeviceBoundInfo();
		HashMap<String, String> boundAddrHashMap = new HashMap<String, String>(bleNameAddrHashMap);
		Iterator<Map.Entry<String, String>> iter = boundAddrHashMap
				.entrySet().iterator();
		// With a stored bound device, every other address is removed from a copy, not from the
		// shared map itself.
		if(mBoundBleDevice.isBounded()){
				mBoundBleDevice.GetBoundDeviceInfo(deviceBoundInfo);
			while (iter.hasNext()) {
				Map.Entry<String,String> entry = iter.next();	
				String em = entry.getKey();
				if(!em.equals(deviceBoundInfo.GetDeviceAdres())){	
					iter.remove();
				}			
			}
		}	
		return boundAddrHashMap;
	}

	/**
	 * Connect the device which a number in the list of enumDevice()
	 * 
	 * @param deviceNumber
	 *            The number of the device name in the map of enumDevice().
	 * @return 1 if the connection was started successfully, else 0
	 */

	public int connect(int deviceNumber) {
		// Returns 1 once a connection attempt has started, not once the link is up; unlike
		// connect(String), it neither waits for enableRxTx nor records mConnectIndex.
		String bleName = bleNumNameHashMap
				.get(Integer.valueOf(deviceNumber));
		if (bleName == null) {
			Log.i(TAG, "Can't find the Ble device to connect.");
			return 0;
		}

		Log.i(TAG, "connetc ble Name :" + bleName);
		String bleAddress = null;
		// Reverse lookup by value, comparing the int with the unboxed Integer; bleAddress stays
		// null when nothing matches, and connectBleDevice then rejects it.
		for (Map.Entry<String, Integer> entry : bleNumAddrHashMap.entrySet())
			if (entry.getValue() == deviceNumber) bleAddress = entry.getKey();
		Log.i(TAG, "connetc ble address :" + bleAddress);
		if (!connectBleDevice(bleAddress)) {
			return 0;
		}
		return 1;
	}

	
	  public int connect(String bleAddress) { 
		  // Accepts only addresses numbered by an earlier scan. Returns the device number (1000 or
		  // above) on success and 0 on failure, so callers must not expect 1.
		  if(bleAddress == null)
			  return 0;
		  
		  Integer deviceNumber = bleNumAddrHashMap.get(bleAddress);
		  if(deviceNumber == null)
			  return 0;
		  String bleName = null;
		  String mappedAddress = bleNameAddrHashMap.get(bleName);
			Log.i(TAG, "connetc ble Name :" + bleName);
			Log.i(TAG, "connetc ble address :" + mappedAddress);
			if (!connectBleDevice(bleAddress)) {
				return 0;
			}
			// wait until notifications are enabled or the timeout expires
			long startTime = System.currentTimeMillis(); 
		 	long usedTime = 0; 
		 	while (!enableRxTx) {
		 	usedTime = System.currentTimeMillis() - startTime;
				if (usedTime < CONNECT_TIMEOUT) { 
					// waiting... 
					} else { 
						break;
							} 
					}
		 	// The fixed one-second pause runs whether or not enableRxTx became true, and the
		 	// device number is returned in both cases.
		 	SystemClock.sleep(1000);
			// Recorded so that sendCommand can disconnect this device after a reply timeout.
			mConnectIndex = deviceNumber.intValue(); 
			return deviceNumber.intValue(); 
	  
	  }
	  
	  
	/**
	 * Disconnect the specified device .
	 * 
	 * @param deviceNumber
	 *            The number of the device name.
	 * @return Always 0.
	 */
	public int disconnect(int deviceNumber) {
		String bleName = null;
		String bleAddress = null;
		// Checks run in order: some connection state, a known number, a number matching the
		// current address, a live GATT. Only after all of them pass is gatt.disconnect called; the
		// close and state reset then happen in onConnectionStateChange.
		if (mConnectionState == STATE_DISCONNECTED) {
			Log.i(TAG, "Not any device is connceted ");
			return 0;
		}
		// addDevice gives each address its own number, so at most one entry matches.
		Iterator<Map.Entry<String, Integer>> iter = bleNumAddrHashMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			if (entry.getValue().equals(new Integer(deviceNumber))){
				bleAddress = entry.getKey();
			}
		}

		 bleName = bleNumNameHashMap.get(deviceNumber);
		if (bleName == null) {
			Log.i(TAG, "Can't find the Ble device to disconnect.");
			return 0;
		}
		if (!(mBleDeviceAddress.equals(bleAddress))) {
			Log.i(TAG, "The dev_index is not connceted device");
			return 0;
		}

		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return 0;
		}
		mBluetoothGatt.disconnect();
		return 0;

	}

	/**
	 * To send commands to the connected device, and get the response back.
	 * 
	 * @param command
	 *            The command sent to the device.
	 * @return The reply of the device, or an empty array on failure.
	 */

	public byte[] sendCommand(byte[] command) {
		// Sends a framed command through makePackageToSend, then spins up to TX_TIMEOUT until the
		// notification handler sets isPacketFull. Example: a reply announced as 3 chunks of 20, 20
		// and 5 bytes comes back as a 45-byte array.
		Log.i(TAG, "sendCommand(byte[] command)");
		boolean ret = makePackageToSend(command);

		if (!ret) {
			Log.i(TAG, "ret == false");
			return new byte[0];
		} else {
			long startTime = System.currentTimeMillis();
			while (!isPacketFull) {
				long	usedTime = System.currentTimeMillis() - startTime;
				if (usedTime < TX_TIMEOUT) {
					// waiting...
				} else {
					break;
				}

			}
			Log.i(TAG, "send data consume " + (System.currentTimeMillis() - startTime)
					+ " ms");

			// On timeout, the partial reply state is cleared so the next header is accepted, and
			// the device recorded by connect(String) is disconnected.
			if (!isPacketFull) {
				if (mConnectIndex != -1 )
					disconnect(mConnectIndex);
				dataReceiving = false;
				packet_num = 0;
				packet_length = 0;
				index_rx = 0;
				return new byte[0];
			} else {
				// The reply is copied out before the flag is cleared, because once isPacketFull is
				// false the handler can accept a new header and refill packet.
				byte[] paket = new byte[packet_length];
				System.arraycopy(packet, 0, paket, 0, packet_length);
				isPacketFull = false ;
				packet_length = 0;
				index_rx = 0;
				return paket;
			}
		}

	}
	
	/**
	 * To send commands to the connected device, and get the response back.
	 * 
	 * @param command
	 *            The command sent to the device.
	 * @return The reply of the device, or an empty array on failure.
	 */

	public byte[] My_sendCommand(byte[] command) {
		Log.i(TAG, "sendCommand(byte[] command)");
		// Writes the command unframed as a single write on RxChar, bypassing makePackageToSend and
		// the isCharacteristicBufferEmpty gate, then waits for a reply as sendCommand does. On
		// timeout it returns an empty array without disconnecting.
		BluetoothGattCharacteristic Test_chara = RxChar;
		if (Test_chara == null) {
			return new byte[0];
		}
		Test_chara.setValue(command);
		boolean ret = mBluetoothGatt.writeCharacteristic(Test_chara);

		if (!ret) {
			Log.i(TAG, "ret == false");
			return new byte[0];
		} else {
			long startTime = System.currentTimeMillis();
			while (!isPacketFull) {
				long	usedTime = System.currentTimeMillis() - startTime;
				if (usedTime < TX_TIMEOUT) {
					// waiting...
				} else {
					break;
				}

			}
			Log.i(TAG, "send data consume " + (System.currentTimeMillis() - startTime)
					+ " ms");

			if (!isPacketFull) {

				return new byte[0];
			} else {
				byte[] paket = new byte[packet_length];
				System.arraycopy(packet, 0, paket, 0, packet_length);
				isPacketFull = false ;
				packet_length = 0;
				return paket;
			}
		}

	}
	/**
	 * Reset the specified device
	 * 
	 * @param deviceNumber
	 *            number of the device to reset
	 * @return always null
	 */
	public String reset(int deviceNumber) {
		return null;
	}

	/**
	 * Initialize the Bluetooth adapter 
	 */
	private boolean initialize() {
		// Cached: once both the manager and the adapter exist, later calls return true at once.
		if (mBluetoothManager != null && mBluetoothAdapter != null) {
			return true;
		}
		if (null == mContext) {
			Log.i(TAG, "mContext is null!");
			return false;
		}
		if (!mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log.i(TAG, "Ble_not_supported");
			return false;
		}
		Log.i(TAG, "initialize BluetoothManager.");
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(
					Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.i(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.i(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		// Enabling is requested but its result is only logged, so initialize still returns true;
		// because enable() is asynchronous, the adapter may not be on yet when the scan starts.
		if (!mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.enable()) {
				Log.i(TAG, "Unable to open Bluetooth.");
			}
		}

		return true;
	}

	/**
	 * Start or stop scan the ble devices
	 * 
	 * @param enable
	 *            If true start scanning device ,else stop scanning device.
	 */

	private void scanLeDevice(final boolean enable) {
		// Each scan gets its own HandlerThread. The delayed task stops the scan and quits that
		// thread's looper, which ends the thread after SCAN_PERIOD.
		if (enable) {
			if (!mScanning) {
				{
					mHandlerThread = new HandlerThread("BleScan_handler_thread");
					mHandlerThread.start();
					// Stops scanning after a pre-defined scan period.
					Handler handler = new Handler(mHandlerThread.getLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScanning = false;
							Log.i(TAG, "stoping BLe device...");
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							mHandlerThread.getLooper().quit();
						}
					}, SCAN_PERIOD);
				}

				// If startLeScan fails, mScanning stays true until the stop task runs, so the
				// enumerate wait lasts the full period.
				mScanning = true;
				if (this.mBluetoothAdapter.startLeScan(mLeScanCallback)) {
					Log.i(TAG, "Start scanning BLe device...Successfully!");
				} else {
					Log.i(TAG, "Start scanning BLe device...False!");
				}
			}
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Find the have connected devices.
	 */
	private void addHaveConnectedDevice() {
		// Runs each device connected over the GATT profile through addDevice, so the same name
		// filter and numbering apply to it.
		if (mBluetoothManager == null) {
			return;
		} else {
			List<BluetoothDevice> mConnectedDeviceList = mBluetoothManager
					.getConnectedDevices(BluetoothProfile.GATT);
			if (!mConnectedDeviceList.isEmpty()) {
				for (BluetoothDevice device : mConnectedDeviceList) {
					addDevice(device, 0);
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Add the specified device to the device list.
	 * 
	 * @param device
	 *            the device to add.
	 */
	private void addDevice(BluetoothDevice device, int rssi) {
		// Called from the scan callback and from the enumerate methods. A device is numbered only
		// once per address and only when its name equals DEVICETAG, so devices with a null name
		// are skipped. Example: the first two matches get 1000 and 1001, and seeing the first one
		// again changes nothing.
		boolean deviceFound = false;

		for (BluetoothDevice listDev : deviceList) {
			if (listDev.getAddress().equals(device.getAddress())) {
				deviceFound = true;
				break;
			}
		}

		if (!deviceFound) {
			String bleName = device.getName();
			String bleAddress = device.getAddress();
			if(DEVICETAG.equals(bleName)){
				deviceList.add(device);
				bleNumAddrHashMap.put(bleAddress, Integer.valueOf(bleNumber));
				bleNumNameHashMap.put(Integer.valueOf(bleNumber), bleName);
				bleNumber++;
				bleNameAddrHashMap.put(bleAddress, bleName);
				Log.i(TAG, "Found a BLe device name: " + bleName +
						"address:" + bleAddress);
			}
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			addDevice(device, rssi);
		}
	};

	/**
	 * Open the specified BLE device
	 * 
	 * @param BleDeviceAddress
	 *            MAC address of the device to connect
	 */

	public boolean connectBleDevice(String BleDeviceAddress) {
		// Returns true once a connection has been requested; the connected state, service
		// discovery and enableRxTx arrive later through mGattCallback.
		if (mBluetoothAdapter == null || BleDeviceAddress == null) {
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Previously connected device. Try to reconnect.
		if (mBleDeviceAddress != null
				&& BleDeviceAddress.equals(mBleDeviceAddress)
				&& mBluetoothGatt != null) {
			Log.i(TAG,
					"Trying to use an existing mBluetoothGatt for connection.");
			// The reconnect path keeps the old GATT object; enableTXNotification returns at once
			// if notifications were already set up.
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_CONNECTING;
				enableTXNotification();
				return true;
			} else {
				return false;
			}
		}
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(BleDeviceAddress);
		if (device == null) {
			Log.i(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		if (mBluetoothGatt != null) {
			// A GATT object held for another address is closed first, so only one connection is
			// held; enableRxTx is cleared so that writes wait for the new notifications.
			mBluetoothGatt.close();
			enableRxTx = false;
		}
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		Log.i(TAG, "Trying to create a new connection.");
		mBleDeviceAddress = BleDeviceAddress;
		mConnectionState = STATE_CONNECTING;
		return true;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Starts service discovery; its result arrives in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				Log.i(TAG, "Connected to GATT server.");
				Log.i(TAG, "Attempting to start service discovery:"
						+ mBluetoothGatt.discoverServices());

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closing and dropping the gatt reference makes the next connectBleDevice open a fresh
				// connection. Clearing enableRxTx makes writes fail until notifications are set up
				// again.
				mConnectionState = STATE_DISCONNECTED;
				enableRxTx = false;
				gatt.close();
				mBluetoothGatt = null;
				Log.i(TAG, "Disconnected from GATT server.");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Notifications are enabled only after a successful discovery, because
			// enableTXNotification looks the service up among the discovered services.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "mBluetoothGatt = " + mBluetoothGatt);
				enableTXNotification();
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}

		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.i(TAG, "onCharacteristicWrite...");
			// Reopens the write gate for the next chunk, whatever status is reported.
			isCharacteristicBufferEmpty = true;

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Every notification goes to the reassembly handler, which filters it by UUID.
			handleTheReceivedCharacteristic(characteristic);

		};
	};

	/**
	 * Enable TXNotification
	 */
	private void enableTXNotification() {

		List<BluetoothGattService> gattServices = new ArrayList<BluetoothGattService>();

		// Returns at once when notifications are already enabled, so repeated calls from the
		// connect and discovery paths do nothing.
		if (enableRxTx == true) {
			return;
		}
		gattServices = mBluetoothGatt.getServices();

		// If any lookup fails, enableRxTx stays false, so writeRXCharacteristic keeps refusing
		// writes.
		RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
		if (RxService == null) {
			enableRxTx = false;
			Log.i(TAG, "Rx service not found!");
			return;
		}
		TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
		if (TxChar == null) {
			enableRxTx = false;
			Log.i(TAG, "Tx charateristic not found!");
			return;
		}

		RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
		if (RxChar == null) {
			enableRxTx = false;
			Log.i(TAG, "Rx service not found!");
			return;
		}

		// Notifications need both the local switch and a CCCD write to the peripheral.
		mBluetoothGatt.setCharacteristicNotification(TxChar, true);
		BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
		if (descriptor == null) {
			Log.i(TAG, " descriptor == null !");
			return;
		}
		descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
		Log.i(TAG, " enableRxTx=true !");
		// Set as soon as the descriptor write is issued, not when the peripheral confirms it; a
		// missing descriptor returns earlier and leaves writes disabled.
		enableRxTx = true;

	}

	/**
	 *  Make packet to send data
	 */

	private boolean makePackageToSend(byte[] command) {
		// This local 20-byte packet hides the reply buffer field of the same name; it holds one
		// outgoing chunk.
		byte[] packet = new byte[20];
		byte[] data = new byte[32];

		// The command is converted by ApduMaker.Str2Bytes and the result copied back over the
		// caller's array, so the caller's command is changed, and the converted bytes must fit in
		// that array.
		byte[] cmdByte = ApduMaker.Str2Bytes(command);

		ApduMaker.clearBytes(command);
		System.arraycopy(cmdByte, 0, command, 0, cmdByte.length);
		int apdu_length = cmdByte.length;
		// The chunk count is rounded up: 45 bytes give 45/20 = 2 with remainder 5, so 3 chunks.
		// The count is stored as a byte in head[5].
		byte packets = (byte) (cmdByte.length / 20);
		if ((byte) (cmdByte.length % 20) > 0) {
			packets += 1;
		}
		// Header layout: four fixed bytes, head[4] left at 0 and head[5] holding the chunk count.
		// It goes out as its own write before any data.
		byte head[] = new byte[6];
		head[0] = HEAD_00;
		head[1] = HEAD_01;
		head[2] = HEAD_02;
		head[3] = HEAD_03;
		head[5] = packets;

		int length = head.length;
		System.arraycopy(head, 0, data, 0, head.length);
		boolean ret = writeRXCharacteristic(Arrays.copyOfRange(data, 0, length));

		if (ret == false) {
			Log.i(TAG, "Tx head----------------------> failed!");
			Log.i(TAG, "Tx head: "+ ApduMaker.byte2HexStr(Arrays.copyOfRange(data, 0, length), length));
			return ret;
		} else {
			Log.i(TAG, "Tx head: "+ ApduMaker.byte2HexStr(Arrays.copyOfRange(data, 0, length), length));
		}

		int i;
		// The inner loop fills at most 20 bytes. When it reaches the last command byte, it sends
		// only the bytes filled and breaks; otherwise a full 20-byte chunk is sent below. For 45
		// bytes the writes are 20, 20, then 5; for 40 bytes they are 20, then a last packet of 20;
		// an empty command sends only the header.
		for (i = 0; i < apdu_length;) {
			for (int j = 0; j < 20; j++) {
				packet[j] = cmdByte[i];
				i++;
				if (i != apdu_length)
					continue;
				else {
					length = j + 1;
					byte[] lastPacket = new byte[length];
					System.arraycopy(packet, 0, lastPacket, 0, length);
					ret = writeRXCharacteristic(lastPacket);
					// Spins TX_WAIT (20 ms) between chunks, in addition to the write gate.
					waittingTimeMillis(TX_WAIT);
					if (ret == false) {
						Log.i(TAG, "Tx lastPacket----------------------> failed!");
						Log.i(TAG, "Tx data: "+ ApduMaker.byte2HexStr(lastPacket, lastPacket.length));
						return ret;
					} else {
						Log.i(TAG, "Tx data: "+ ApduMaker.byte2HexStr(lastPacket, lastPacket.length));
					}
				}
				break;
			}
			if (i != apdu_length) {
				ret = writeRXCharacteristic(packet);
				waittingTimeMillis(TX_WAIT);
				if (ret == false) {
					Log.i(TAG, "Tx packet----------------------> failed!");
					Log.i(TAG, "Tx data: "+ ApduMaker.byte2HexStr(packet, packet.length));
					return ret;
				} else {
					Log.i(TAG, "Tx data: "+ ApduMaker.byte2HexStr(packet, packet.length));
				}

			}
		}
		return ret;
	}

	
	/**
	 * @param value
	 *            the bytes to write to the RX characteristic
	 * @return whether the write was started
	 */
	private boolean writeRXCharacteristic(byte[] value) {
		// RxChar gets its value before the wait; the method then spins until the previous write's
		// onCharacteristicWrite reopens the gate or TX_TIMEOUT passes.
		long startTime = 0;

		if (!enableRxTx) {
			Log.i(TAG, " writeRXCharacteristic failed -> enableRxTx == false "
					);
			return false;
		} else {
			{
				RxChar.setWriteType(1);
				RxChar.setValue(value);
				startTime = System.currentTimeMillis();
			}
		}

		long usedTime = 0;
		while (!isCharacteristicBufferEmpty) {
			usedTime = System.currentTimeMillis() - startTime;
			if (usedTime < TX_TIMEOUT) {
				// waiting...
			} else {
				break;
			}
		}

		// On timeout the gate is forced open again and false is returned, so a lost callback does
		// not block the next call.
		if (!isCharacteristicBufferEmpty) {
			isCharacteristicBufferEmpty = true;
			return false;
		} else {
			// The gate is closed before the write so a fast callback cannot be overwritten by this
			// assignment; it is reopened at once if the write did not start.
			isCharacteristicBufferEmpty = false;
			boolean written = mBluetoothGatt.writeCharacteristic(RxChar);
			if (!written) {
				isCharacteristicBufferEmpty = true;
			}
			return written;
		}
	}

	/**
	 * 
	 *  Handle  data received
	 * @param characteristic
	 *            the characteristic that changed
	 */

	private void handleTheReceivedCharacteristic(
			BluetoothGattCharacteristic characteristic) {
		int index_tx = 0;

		// Notifications from other characteristics are ignored.
		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
			byte[] tmpByte = characteristic.getValue();
			if (tmpByte == null || tmpByte.length == 0) {
				return;
			}
			int length = tmpByte.length;
			// While idle, a notification of 6 to 9 bytes starting with HEAD_00 HEAD_01 is taken as
			// a header, and its byte 5 as the chunk count. While receiving, every notification is
			// appended as data, even one that looks like a header. While a finished reply waits to
			// be collected, all notifications are dropped.
			if ((tmpByte.length > 5) && (tmpByte[0] == HEAD_00) && (tmpByte[1] == HEAD_01)
					&& (tmpByte.length < 10) && dataReceiving == false
					&& (isPacketFull == false)) {
				packet_num = tmpByte[5];
				dataReceiving = true;

				Log.i(TAG, "Rx head: "+ ApduMaker.byte2HexStr(tmpByte, tmpByte.length));
				return;

			} else {

				if (dataReceiving == true) {
					// Overflow guard: a chunk that would run past the 1024-byte buffer abandons
					// the whole reply and resets the receive state.
					if (index_rx < 0 || length > packet.length - index_rx) {
						Log.i(TAG, "Rx data exceeds buffer size, packet dropped.");
						dataReceiving = false;
						isPacketFull = false;
						packet_num = 0;
						packet_length = 0;
						index_rx = 0;
						return;
					}
					for (index_tx = 0; index_tx < length; index_tx++) {
						packet[index_rx] = tmpByte[index_tx];
						index_rx++;
					}
					packet_length = index_rx;

					Log.i(TAG, "Rx data: "+ ApduMaker.byte2HexStr(packet, index_rx));
					// Example: with a count of 3 from the header, chunks of 20, 20 and 5 bring
					// packet_num to 0 with packet_length 45, and isPacketFull then releases
					// sendCommand.
					packet_num = packet_num - 1;
					isPacketFull = false;
					dataReceiving = true;
					if (packet_num == 0) {

						dataReceiving = false;
						isPacketFull = true;
					}
					return;
				} else
					return;

			}

		}
	}

	/**
	 * 
	 * waitting the specified time
	 * @param time
	 *            time in millis
	 */

	private void waittingTimeMillis(long time) {
		// Busy-waits and holds the calling thread instead of sleeping.
		long startTime = System.currentTimeMillis();
		while (true) {
			long usedTime = System.currentTimeMillis() - startTime;
			if (usedTime < time)
				continue;
			else
				break;
		}
	}

}
