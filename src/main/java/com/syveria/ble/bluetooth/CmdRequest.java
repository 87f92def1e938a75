/*
 * One command waiting to be sent: a CmdStat type, payload bytes, a priority, a completion flag and
 * an outside-caller flag. compareTo orders requests first by the type's nCode, then by
 * priorityCode, both ascending, so lower values sort first.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.CmdStat;
import com.syveria.ble.entity.BaseEntity;

import java.util.Arrays;

/**
 * 一个命令的所有要素
 */
public class CmdRequest extends BaseEntity implements Comparable<CmdRequest>{
	//命令类型
	private CmdStat type;
	//数据
	private byte[] datas;
	//优先级
	private int priorityCode = 0;
	//是否执行完成
	private boolean complete = false;
	
	//命令是不是外界高访问
	public boolean isOutSideCmd = true;
	
	/**
	 * priorityCode stays 0 and isOutSideCmd stays true unless a constructor sets them.
	 */
	public CmdRequest(CmdStat type) {
		super();
		this.type = type;
	}
	
	public CmdRequest(CmdStat type,byte[] datas) {
		this.type = type;
		this.datas = datas;
	}
	
	public CmdRequest(CmdStat type,byte[] datas,boolean isOutSideCmd) {
		this.type = type;
		this.datas = datas;
		this.isOutSideCmd = isOutSideCmd;
	}

	public CmdRequest(CmdStat type,byte[] datas,int priorityCode) {
		this.type = type;
		this.datas = datas;
		this.priorityCode = priorityCode;
	}
	
	public byte[] getDatas() {
		return datas;
	}
	
	public int getPriorityCode() {
		return priorityCode;
	}
	
	public CmdStat getType() {
		return type;
	}
	
	public boolean isComplete() {
		return complete;
	}
	
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	
	public void setDatas(byte[] datas) {
		this.datas = datas;
	}
	
	public void setPriorityCode(int priorityCode) {
		this.priorityCode = priorityCode;
	}
	
	public void setType(CmdStat type) {
		this.type = type;
	}
	
	@Override
	public final String toString() {
		// type must be non-null here and in compareTo, because both dereference it.
		return "CmdRequest [type=" + type.name() + ", datas=" + Arrays.toString(datas)
				+ ", priorityCode=" + priorityCode + ", isComplete="
				+ complete + "]";
	}

	@Override
	public int compareTo(CmdRequest another) {
		// Example: nCode 2 against 5 returns -1, so the first request sorts earlier; with equal
		// nCode, priorities 1 against 3 also return -1, and equal values in both return 0.
		if (this.type.nCode > another.type.nCode) {
			return 1;
		} else if (this.type.nCode < another.type.nCode) {
			return -1;
		} else {
			if (this.priorityCode > another.priorityCode) {
				return 1;
			} else if(this.priorityCode < another.priorityCode) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
}
