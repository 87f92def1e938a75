/*
 * Holds a bound device's name and address, filled by BoundBleDevice.GetBoundDeviceInfo; each
 * setter stores its argument and returns true.
 */
package com.evratra.aidlBleService;

/*数据实体类*/
public class DeviceBoundInfo {
		private String mDeviceName=null;
		private String mDeviceAdress=null;
		public boolean SetDeviceName(String Name){
			this.mDeviceName=Name;
			return true;
		};
		public String GetDeviceName(){return this.mDeviceName;};
		public boolean SetDeviceAdres(String Adress){
			this.mDeviceAdress=Adress;
			return true;
		};
		public String GetDeviceAdres(){return this.mDeviceAdress;};
}
