/*
 * Holds notification settings as strings: a do-not-disturb switch with start and end times,
 * switches for phone, SMS and email, and a group of self-defined notification fields. Setters
 * store values as given, and nothing checks time formats or switch values. It extends BaseEntity,
 * so instances are Serializable.
 */
package com.syveria.ble.entity;

public class PushInfoEntity extends BaseEntity {

	private int id;
	private String dnd_switch = "N";      // 勿扰模式开关
	/**
	 * The defaults 23:00 to 08:00 span midnight, so code reading these values cannot assume the
	 * start is earlier than the end.
	 */
	private String dnd_start = "23:00";   // 起始时间
	private String dnd_end = "08:00";     // 结束时间
	private String phone_switch = "N";
	private String sms_switch = "N";
	private String email_switch = "N";
	private String selfdefine_switch = "N"; //自定义通知开关
	private String selfdefine_space = "0";  //自定义通知间隔频率
	/**
	 * Five-character string defaulting to all zeros. Only the default sets that length;
	 * setSelfdefine_platform accepts any string.
	 */
	private String selfdefine_platform = "00000";//自定义通知平台选择
 
	public String getDnd_end() {
		return dnd_end;
	}
	public String getDnd_start() {
		return dnd_start;
	}
	public String getDnd_switch() {
		return dnd_switch;
	}
	public String getEmail_switch() {
		return email_switch;
	}
	public int getId() {
		return id;
	}
	public String getPhone_switch() {
		return phone_switch;
	}
	public String getSelfdefine_platform() {
		return selfdefine_platform;
	}
	public String getSelfdefine_space() {
		return selfdefine_space;
	}
	public String getSelfdefine_switch() {
		return selfdefine_switch;
	}
	public String getSms_switch() {
		return sms_switch;
	}
	public void setDnd_end(String dnd_end) {
		this.dnd_end = dnd_end;
	}
	public void setDnd_start(String dnd_start) {
		this.dnd_start = dnd_start;
	}
	public void setDnd_switch(String dnd_switch) {
		this.dnd_switch = dnd_switch;
	}
	public void setEmail_switch(String email_switch) {
		this.email_switch = email_switch;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPhone_switch(String phone_switch) {
		this.phone_switch = phone_switch;
	}
	public void setSelfdefine_platform(String selfdefine_platform) {
		this.selfdefine_platform = selfdefine_platform;
	}
	public void setSelfdefine_space(String selfdefine_space) {
		this.selfdefine_space = selfdefine_space;
	}
	public void setSelfdefine_switch(String selfdefine_switch) {
		this.selfdefine_switch = selfdefine_switch;
	}
	public void setSms_switch(String sms_switch) {
		this.sms_switch = sms_switch;
	}
	/**
	 * Output names every field in declaration order, so the whole settings object can be logged in
	 * one line.
	 */
	@Override
	public final String toString() {
		return "PushInfoEntity [id=" + id + ", dnd_switch=" + dnd_switch
				+ ", dnd_start=" + dnd_start + ", dnd_end=" + dnd_end
				+ ", phone_switch=" + phone_switch + ", sms_switch="
				+ sms_switch + ", email_switch=" + email_switch
				+ ", selfdefine_switch=" + selfdefine_switch
				+ ", selfdefine_space=" + selfdefine_space
				+ ", selfdefine_platform=" + selfdefine_platform + "]";
	}
	
	
	
}
