/*
 * Wraps one Bluetooth LE device with its signal strength, raw scan record and int fields for
 * connection state, bindbyte and pass code. Equality and hashing follow the identity of the
 * BluetoothDevice reference, while the natural ordering follows rssi alone.
 */
package com.syveria.ble.entity;

import android.bluetooth.BluetoothDevice;

public class LeDeviceEntity extends BaseEntity implements Comparable<LeDeviceEntity>{
	private int rssi;
	private BluetoothDevice device;
	/**
	 * New objects start with connState 0 and bindbyte 10; the three-argument constructor leaves
	 * passCode at 0.
	 */
	private int connState=0;
	private int bindbyte = 10;
	private int passCode;
	private byte[] scanRecord;  //广播信息
	
	public byte[] getScanRecord() {
		return scanRecord;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	public int getPassCode() {
		return passCode;
	}

	public void setPassCode(int passCode) {
		this.passCode = passCode;
	}

	public LeDeviceEntity() {
		super();
	}
	
	public LeDeviceEntity(BluetoothDevice device, int rssi,int bindbyte) {
		super();
		this.device = device;
		this.rssi = rssi;
		this.bindbyte=bindbyte;
	}
	
	
	public LeDeviceEntity(BluetoothDevice device, int rssi, int bindbyte,
			int passCode) {
		super();
		this.device = device;
		this.rssi = rssi;
		this.bindbyte = bindbyte;
		this.passCode = passCode;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public int getBindbyte() {
		return bindbyte;
	}

	public void setBindbyte(int bindbyte) {
		this.bindbyte = bindbyte;
	}

	@Override
	public final String toString() {
		// bindbyte is printed in hex, so the default 10 shows as "a".
		return "LeDeviceEntity [device=" + device + ", rssi=" + rssi
				+ ", bindbyte=" + Integer.toHexString(bindbyte)+ ", passCode="
				+ passCode + "]";
	}

	@Override
	public final boolean equals(Object o) {
		// Matches only when both wrap the very same BluetoothDevice object, so two entities
		// holding distinct BluetoothDevice instances are unequal. hashCode below uses the same
		// identity, which keeps the pair consistent.
		return o != null && o instanceof LeDeviceEntity && ((LeDeviceEntity) o).getDevice() == device;
	}

	@Override
	public final int hashCode() {
		return System.identityHashCode(device);
	}

	@Override
	public int compareTo(LeDeviceEntity another) {
		// Ascending by rssi: -50 against -70 returns 1, so stronger signals sort last. Equal rssi
		// gives 0 even for different devices.
		if(rssi>another.getRssi()){
			return 1;
		}else if(rssi<another.getRssi()){
			return -1;
		}else{
		return 0;
		}
	}

	public int getConnState() {
		return connState;
	}

	public void setConnState(int connState) {
		this.connState = connState;
	}

}
