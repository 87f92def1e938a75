/*
 * The operations a key device gives the service: enumerate, connect, disconnect, reset and command
 * exchange.
 */
package com.evratra.aidlBleService;

import java.util.HashMap;

public interface IUKeyDevice {
	public HashMap<Integer, String> enumDevice();
	
	public int connect(int index);
	
	public int disconnect(int index);
	
	public String reset(int index);
	
	public byte[] sendCommand(byte[] sendbyte);
}
