/*
 * Friend-request message built on MBaseMessage. It adds the sender's telephone and display name,
 * the verification text, and the other side's nickname and telephone. createWillSendMessage builds
 * an outgoing request from the logged-in user held in ModuleIMManager.imUserConfig, so
 * initIMConfig must run before it. Instances are Serializable and clone as a field-by-field copy.
 */
package com.galvenia.moduleim.bean;

import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.moduleim.ModuleIMManager;

import java.io.Serializable;
import java.util.UUID;

/**
 * 特殊的message，请求加好友
 * 
 */
public class MFriendMessage extends MBaseMessage implements Serializable, Cloneable {

	// 发起人的telephone
	private String telephone;
	// 发起人的用户名
    // 属性用处说明：节点接收者未必是好友，所以节点未携带发送者的相关信息;此字段在消息显示的时候必须用到(消息列表的类型name,聊天头像左边的name等等)
	//无论发送者在没在自己的好友列表里,都不影响这个字段在各种地方的显示
	private String fromUserName;
    // 发送的验证信息
	private String content;
    // 对方的昵称
	private String friendNickName;
    // 对方的电话
	private String friendTelephone;

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFriendNickName() {
		return friendNickName;
	}

	public void setFriendNickName(String friendNickName) {
		this.friendNickName = friendNickName;
	}

	public String getFriendTelephone() {
		return friendTelephone;
	}

	public void setFriendTelephone(String friendTelephone) {
		this.friendTelephone = friendTelephone;
	}

	/**
	 * The message id is a random UUID with its four dashes removed, which leaves 32 hex
	 * characters. userId and ibcDomain receive the friend's values, so on this message they name
	 * the recipient, not the sender. friendNickName and friendTelephone stay null.
	 */
	public static MFriendMessage createWillSendMessage(int type, String content, String friendUserId, String friendIbcDomain) {
		String mesageId = UUID.randomUUID().toString().replace("-", "");
		MFriendMessage friendMessage = new MFriendMessage();
		friendMessage.setMessageId(mesageId);
		friendMessage.setTimeSend(DateUtil.sk_time_current_time());
		friendMessage.setType(type);
		friendMessage.setContent(content);
		// Throws NullPointerException if imUserConfig or its loginUser is null.
		friendMessage.setTelephone(ModuleIMManager.imUserConfig.loginUser.getTelephone());
		friendMessage.setFromUserName(ModuleIMManager.imUserConfig.loginUser.getNickName());
		friendMessage.setUserId(friendUserId);
		friendMessage.setIbcDomain(friendIbcDomain);
		return friendMessage;
	}

	@Override
	public String toString() {
		return "MFriendMessage{" + "telephone='" + telephone + '\'' + ", fromUserName='" + fromUserName + '\'' + ", content='" + content + '\'' + ", friendNickName='" + friendNickName + '\'' + ", friendTelephone='"
				+ friendTelephone + '\'' + ", messageId='" + messageId + '\'' + ", type=" + type + ", timeSend=" + timeSend + ", userId='" + userId + '\'' + ", ibcDomain='" + ibcDomain + '\'' + ", ibcVersion='"
				+ ibcVersion + '\'' + '}';
	}

	/**
	 * Object.clone copies each field; since every field is a String or an int, the copy shares the
	 * same immutable strings. The method returns null only if cloning throws, and for a Cloneable
	 * class Object.clone does not throw.
	 */
	@Override
	public MFriendMessage clone() {
		MFriendMessage o = null;
		try {
			o = (MFriendMessage) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return o;
	}
}
