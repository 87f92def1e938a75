/*
 * Holds two timed reminder settings for one mac string, sedentary and drink-water. Each is stored
 * as four strings: a switch, a start time, an end time and a Space value. Accessors pass values
 * straight through, so nothing checks that times parse or that the start precedes the end. It does
 * not extend BaseEntity.
 */
package com.syveria.ble.entity;

public class VibraInfoEntity{
    private int id;
	private String mac = "";
	private String sedentary_switch = "N";
	private String sedentaryStart = "09:00";
	/**
	 * Sedentary defaults are switch "N", 09:00 to 22:00 and Space "60". The drink-water fields
	 * below repeat exactly these defaults.
	 */
	private String sedentaryEnd = "22:00";
	/**
	 * Space is kept as a string, so a caller needing a number must parse it, for example "60" into
	 * 60.
	 */
	private String sedentarySpace = "60";
	private String drinkwater_switch = "N";
	private String drinkwaterStart = "09:00";  
	private String drinkwaterEnd = "22:00";   
	private String drinkwaterSpace = "60";   
	public String getDrinkwaterEnd() {
		return drinkwaterEnd;
	}
	public String getDrinkwaterSpace() {
		return drinkwaterSpace;
	}
	public String getDrinkwaterStart() {
		return drinkwaterStart;
	}
	public String getDrinkwater_switch() {
		return drinkwater_switch;
	}
	public int getId() {
		return id;
	}
	public String getMac() {
		return mac;
	}
	public String getSedentaryEnd() {
		return sedentaryEnd;
	}
	public String getSedentarySpace() {
		return sedentarySpace;
	}
	public String getSedentaryStart() {
		return sedentaryStart;
	}
	public String getSedentary_switch() {
		return sedentary_switch;
	}
	public void setDrinkwaterEnd(String drinkwaterEnd) {
		this.drinkwaterEnd = drinkwaterEnd;
	}
	public void setDrinkwaterSpace(String drinkwaterSpace) {
		this.drinkwaterSpace = drinkwaterSpace;
	}
	public void setDrinkwaterStart(String drinkwaterStart) {
		this.drinkwaterStart = drinkwaterStart;
	}
	public void setDrinkwater_switch(String drinkwater_switch) {
		this.drinkwater_switch = drinkwater_switch;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public void setSedentaryEnd(String sedentaryEnd) {
		this.sedentaryEnd = sedentaryEnd;
	}
	public void setSedentarySpace(String sedentarySpace) {
		this.sedentarySpace = sedentarySpace;
	}
	public void setSedentaryStart(String sedentaryStart) {
		this.sedentaryStart = sedentaryStart;
	}
	public void setSedentary_switch(String sedentary_switch) {
		this.sedentary_switch = sedentary_switch;
	}
	/**
	 * Output lists the sedentary fields before the drink-water ones, matching declaration order.
	 */
	@Override
	public final String toString() {
		return "VibraInfoEntity [id=" + id + ", mac=" + mac
				+ ", sedentary_switch=" + sedentary_switch
				+ ", sedentaryStart=" + sedentaryStart + ", sedentaryEnd="
				+ sedentaryEnd + ", sedentarySpace=" + sedentarySpace
				+ ", drinkwater_switch=" + drinkwater_switch
				+ ", drinkwaterStart=" + drinkwaterStart + ", drinkwaterEnd="
				+ drinkwaterEnd + ", drinkwaterSpace=" + drinkwaterSpace + "]";
	}
	
}
