package com.syveria.ble.entity;

/**
 * date and time have no default and stay null until set. mac starts empty rather than null.
 */
public class MyUpLoadData {
	String date;
	String time;
	String mac="";
	/**
	 * Starts at -1, so an untouched record differs from type 0. amount and heartrate start at 0.
	 */
	int datatype = -1;
	int amount = 0;
	int heartrate=0;
	 /**
	   * @return  the amount
	   */
	  public int getAmount() {
	    return amount;
	  }
	  /**
	   * @return  the datatype
	   */
	  public int getDatatype() {
	    return datatype;
	  }
	  /**
	   * @return  the date
	   */
	  public String getDate() {
	    return date;
	  }
	  /**
	   * @return  the heartrate
	   */
	  public int getHeartrate() {
	    return heartrate;
	  }
	  /**
	   * @return  the mac
	   */
	  public String getMac() {
	    return mac;
	  }
	/**
	 * @return  the time
	 */
	public String getTime() {
		return time;
	}
	/**
	   * @param amount the amount to set
	   */
	  public void setAmount(int amount) {
	    this.amount = amount;
	  }

	  /**
	   * @param datatype the datatype to set
	   */
	  public void setDatatype(int datatype) {
	    this.datatype = datatype;
	  }

	  /**
	   * @param date the date to set
	   */
	  public void setDate(String date) {
	    this.date = date;
	  }

	  /**
	   * @param heartrate the heartrate to set
	   */
	  public void setHeartrate(int heartrate) {
	    this.heartrate = heartrate;
	  }

	  /**
	   * @param mac the mac to set
	   */
	  public void setMac(String mac) {
	    this.mac = mac;
	  }

	  /**
	   * @param time the time to set
	   */
	  public void setTime(String time) {
	    this.time = time;
	  }
	  @Override
	  public final String toString() {
	    return "MyUpLoadData [date=" + date + ", time=" + time + ", mac=" + mac + ", datatype=" + datatype + ", amount="
	        + amount + ", heartrate=" + heartrate + "]";
	  }
	  



}
