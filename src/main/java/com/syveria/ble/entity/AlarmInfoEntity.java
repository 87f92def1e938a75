/*
 * Plain holder for two alarm settings tied to one mac string. Each alarm is kept as four strings:
 * a switch, a time, a Space value and a week string. Getters and setters pass references straight
 * through with no parsing or checks, so callers must enforce any format rule. toString lists every
 * field in declaration order.
 */
package com.syveria.ble.entity;

public class AlarmInfoEntity {
	private int id;
	private String mac = "";
	/**
	 * Alarm 1 defaults to switch "N", time "08:00", Space "0" and a seven-character week string of
	 * zeros. Alarm 2 repeats the same defaults, so a fresh object holds two identical alarms.
	 */
	private String alarm1_switch = "N";
	private String alarm1Time = "08:00";
	private String alarm1Space = "0";  
	private String alarm1Week = "0000000"; 
	private String alarm2_switch = "N";
	private String alarm2Time = "08:00";
	private String alarm2Space = "0";
	private String alarm2Week = "0000000";
	public String getAlarm1Space() {
		return alarm1Space;
	}
	public String getAlarm1Time() {
		return alarm1Time;
	}
	public String getAlarm1Week() {
		return alarm1Week;
	}
	public String getAlarm1_switch() {
		return alarm1_switch;
	}
	public String getAlarm2Space() {
		return alarm2Space;
	}
	public String getAlarm2Time() {
		return alarm2Time;
	}
	public String getAlarm2Week() {
		return alarm2Week;
	}
	public String getAlarm2_switch() {
		return alarm2_switch;
	}
	public int getId() {
		return id;
	}
	public String getMac() {
		return mac;
	}
	public void setAlarm1Space(String alarm1Space) {
		this.alarm1Space = alarm1Space;
	}
	public void setAlarm1Time(String alarm1Time) {
		this.alarm1Time = alarm1Time;
	}
	public void setAlarm1Week(String alarm1Week) {
		this.alarm1Week = alarm1Week;
	}
	public void setAlarm1_switch(String alarm1_switch) {
		this.alarm1_switch = alarm1_switch;
	}
	public void setAlarm2Space(String alarm2Space) {
		this.alarm2Space = alarm2Space;
	}
	public void setAlarm2Time(String alarm2Time) {
		this.alarm2Time = alarm2Time;
	}
	public void setAlarm2Week(String alarm2Week) {
		this.alarm2Week = alarm2Week;
	}
	public void setAlarm2_switch(String alarm2_switch) {
		this.alarm2_switch = alarm2_switch;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	/**
	 * Being final, the text form cannot be changed by subclasses; a fresh object prints as
	 * "AlarmInfoEntity [id=0, mac=, alarm1_switch=N, ...".
	 */
	@Override
	public final String toString() {
		return "AlarmInfoEntity [id=" + id + ", mac=" + mac
				+ ", alarm1_switch=" + alarm1_switch + ", alarm1Time="
				+ alarm1Time + ", alarm1Space=" + alarm1Space + ", alarm1Week="
				+ alarm1Week + ", alarm2_switch=" + alarm2_switch
				+ ", alarm2Time=" + alarm2Time + ", alarm2Space=" + alarm2Space
				+ ", alarm2Week=" + alarm2Week + "]";
	}

}
