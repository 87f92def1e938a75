/*
 * Holds a user's profile and preference values: picture path, nickname, body data, step and sleep
 * goals, unit and map choices, two switches and a tformat number. Numbers are ints and most
 * choices are strings, all stored exactly as passed with no range or value checks. Unlike
 * PushInfoEntity it does not extend BaseEntity, so it is not Serializable through that class.
 */
package com.syveria.ble.entity;

public class UserInfoEntity{
	private int id;
	private String picPath = "";
	private String nickname = "";
	/**
	 * The defaults give a complete profile before any user input: age 23, "female", height 160 and
	 * weight 50 with no unit stated here, 10000 steps and unit "metric".
	 */
	private int age = 23;
	private String sex = "female";
	private int height = 160;
	private int weight = 50;
	private int goalstep = 10000;
	/**
	 * goalSleep is a decimal string, default "7.5", while goalstep is an int, so callers must
	 * parse goalSleep before doing arithmetic with it.
	 */
	private String goalSleep="7.5";
	private String unit = "metric";
	private String maptype = "baidu";
	private String dcsearch_switch = "N";
	private String dcphoto_switch = "N";
	private int tformat = 0;
	public int getAge() {
		return age;
	}

	public String getDcphoto_switch() {
		return dcphoto_switch;
	}

	public String getDcsearch_switch() {
		return dcsearch_switch;
	}

	public String getGoalSleep() {
		return goalSleep;
	}

	public int getGoalstep() {
		return goalstep;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public String getMaptype() {
		return maptype;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPicPath() {
		return picPath;
	}

	public String getSex() {
		return sex;
	}

	public int getTformat() {
		return tformat;
	}

	public String getUnit() {
		return unit;
	}

	public int getWeight() {
		return weight;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setDcphoto_switch(String dcphoto_switch) {
		this.dcphoto_switch = dcphoto_switch;
	}

	public void setDcsearch_switch(String dcsearch_switch) {
		this.dcsearch_switch = dcsearch_switch;
	}

	public void setGoalSleep(String goalSleep) {
		this.goalSleep = goalSleep;
	}

	public void setGoalstep(int goalstep) {
		this.goalstep = goalstep;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMaptype(String maptype) {
		this.maptype = maptype;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setTformat(int tformat) {
		this.tformat = tformat;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public final String toString() {
		// The sleep goal is labelled "goalsleep" in lowercase, unlike the field name goalSleep.
		return "UserInfoEntity [id=" + id + ", picPath=" + picPath
				+ ", nickname=" + nickname + ", age=" + age + ", sex=" + sex
				+ ", height=" + height + ", weight=" + weight + ", goalstep="
				+ goalstep + ", goalsleep=" + goalSleep + ", unit=" + unit
				+ ", maptype=" + maptype + ", dcsearch_switch=" + dcsearch_switch
				+ ", dcphoto_switch=" + dcphoto_switch + ", tformat=" + tformat
				+ "]";
	}
}
