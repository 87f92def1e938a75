/*
 * Plain data holder for one channel's name and two workbench display flags.
 */
package com.galvenia.librarycommon.bean;

public class ChannelConfigBean {
	public String channel;
	public boolean workBenchNotification;
	public boolean workBenchTopTips;
}
