/*
 * Base bean for IM messages: it holds integer constants for send status and message types, plus
 * the type, send time and id that every message kind shares, along with a user id, domain and
 * version. Fastjson's JSONField(serialize = false) keeps userId, ibcDomain and ibcVersion out of
 * serialized JSON, so those fields travel only in memory. toString, by contrast, prints all six
 * fields.
 */
package com.galvenia.moduleim.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MBaseMessage {
	// 消息发送状态
	public static final int MESSAGE_SEND_ING = 0;
	public static final int MESSAGE_SEND_SUCCESS = 1;
	public static final int MESSAGE_SEND_FAILED = 2;

	// 普通消息
    public static final int TYPE_TEXT = 1;// 文字消息
	public static final int TYPE_IMAGE = 2;// 图片消息
	public static final int TYPE_VOICE = 3;// 音频消息
	public static final int TYPE_VIDEO = 6;// 视频消息
	public static final int TYPE_TIP = 10;// 提示消息
	public static final int TYPE_CARD = 8;// 名片消息
	public static final int TYPE_FILE = 9;// 文件消息

	// 阅后即焚消息
	public static final int TYPE_FIRE_TEXT = 12; // 阅后即焚文字
	public static final int TYPE_FIRE_IMAGE = 13;// 阅后即焚图片
	public static final int TYPE_FIRE_VOICE = 14;// 阅后即焚音频
	public static final int TYPE_FIRE_VIDEO = 15;// 阅后即焚视频

	// 通知消息
	public static final int TYPE_PASS = 501;// 成为好友消息
    public static final int TYPE_SAYHELLO = 500;// 打招呼消息

    public static final int TYPE_FEEDBACK = 502;// 反馈消息
	public static final int TYPE_NEWSEE = 503;// 发现新内容
	public static final int TYPE_DELSEE = 504;// 好友删除的私密空间内容

	public static final int TYPE_DELALL = 505;// 删除全部好友
	public static final int TYPE_RECOMMEND = 506;// 新的朋友推荐
	public static final int TYPE_BLACK = 507;// 列入黑名单
	public static final int TYPE_FRIEND = 508;// 新朋友
	public static final int TYPE_MODIFY_FRIEND_REMAKRNAME = 510;// 好友修改备注

	/**
	 * 904 and 909 belong numerically to the 900 system range even though they are declared here.
	 */
	public static final int TYPE_DELETE_MEMBER = 904;// 被迫离开群组(从群中删除成员)  移除群员
	public static final int TYPE_UPLOADFILE = 909;// 服务器推送，是否已经上传文件

	/**
	 * The call codes are 1000 and 1001, above every other type code in this class.
	 */
	public static final int TYPE_CALL = 1001;// 呼叫消息
    public static final int TYPE_HANDFREE_TURNON = 1000;// 免提呼叫消息

	// 系统消息 900+
	public static final int TYPE_CHANGE_NICK_NAME = 901;// 修改昵称消息
	public static final int TYPE_CHANGE_ROOM_NAME = 902;// 修改群组名消息
	public static final int TYPE_DELETE_ROOM = 903;// 删除群组消息
	public static final int TYPE_NEW_NOTICE = 905;// 服务器推送，群公告信息
	public static final int TYPE_GAG = 906;// 禁言-解禁-全员禁言-解除禁言-
	public static final int TYPE_NEW_MEMBER = 907;// 服务器推送，群组新人加入

	/**
	 * 950, 951, 921 and 911 are scattered across several groups, so search by value rather than by
	 * position.
	 */
	public static final int TYPE_DATA_DESTORY = 951;// 资料销毁消息

	/**
	 * These two are String constants, not int type codes, so they can never equal a value of the
	 * type field.
	 */
	public static final String ID_MUC_ROOM = "10005";// 群组消息 群组id
	public static final String ID_MUC_ROOM_EX = "pushuser007";// 群组消息发送id

	public static final int TYPE_PC_NEWTOKEN = 950;// pc的通知客户端更换token
	public static final int TYPE_PC_LOGOUT = 921;// pc的通知客户端登出
	public static final int TYPE_USER_DISABLE = 911;// 用户被停用

	public static final int TYPE_MSG_REVOKE = 802;// 撤销消息
	public static final int TYPE_MSG_DESTORY = 910;// 销毁消息


	/**
	 * The multi-call room codes 930 to 934 run in sequence.
	 */
	public static final int TYPE_ROOM_CALL_CREATE = 930;// 多人呼叫-创建房间
	public static final int TYPE_ROOM_CALL_ADD = 931;// 多人呼叫-加入房间
	public static final int TYPE_ROOM_CALL_LEAVE = 932;// 多人呼叫-离开房间
	public static final int TYPE_ROOM_PULL_ALL_DESTROY = 933;// 多人呼叫-结束房间
	public static final int TYPE_ROOM_CALL_REFUSE = 934;// 多人呼叫-拒绝接听

	protected int type;// 消息类型
	/**
	 * Stored as an int; MFriendMessage fills it from DateUtil.sk_time_current_time.
	 */
	protected int timeSend; // 消息发送时间
	protected String messageId;// 消息id

	@JSONField(serialize = false)
	protected String userId;
	@JSONField(serialize = false)
	protected String ibcDomain;
	@JSONField(serialize = false)
	protected String ibcVersion = "-1";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTimeSend() {
		return timeSend;
	}

	public void setTimeSend(int timeSend) {
		this.timeSend = timeSend;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIbcDomain() {
		return ibcDomain;
	}

	public void setIbcDomain(String ibcDomain) {
		this.ibcDomain = ibcDomain;
	}

	public String getIbcVersion() {
		return ibcVersion;
	}

	public void setIbcVersion(String ibcVersion) {
		this.ibcVersion = ibcVersion;
	}

	@Override
	public String toString() {
		// Includes the non-serialized fields, so this output shows more than the JSON form does.
		return "MBaseMessage{" + "messageId='" + messageId + '\'' + ", type=" + type + ", timeSend=" + timeSend + ", userId='" + userId + '\'' + ", ibcDomain='" + ibcDomain + '\'' + ", ibcVersion='" + ibcVersion + '\''
				+ '}';
	}
}
