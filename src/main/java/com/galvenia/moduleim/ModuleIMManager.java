/*
 * Holds the IM module's process-wide state in static fields: the context, the user, server and
 * common configs, one listener slot for each event kind, the service objects and a string-keyed
 * map of multi-call data. initModule must run first, because it creates the services and the
 * common config that close and callers depend on. initIMConfig then fills the user and server
 * configs, either from its arguments or from values stored through NetworkUserSpUtil. Registering
 * a listener replaces the previous one of that kind. close clears every listener, closes the
 * connection service, empties the call map and flags the user config as logged out.
 */
package com.galvenia.moduleim;

import android.content.Context;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.utils.Md5Util;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleim.config.IMCommonConfig;
import com.galvenia.moduleim.config.IMServerConfig;
import com.galvenia.moduleim.config.IMUserConfig;
import com.galvenia.moduleim.connect.ConnectManager;
import com.galvenia.moduleim.connect.IConnectListener;
import com.galvenia.moduleim.friend.FriendManager;
import com.galvenia.moduleim.friend.IFriendMessageListener;
import com.galvenia.moduleim.message.IMessageStatusListener;
import com.galvenia.moduleim.message.IMultiCallMessageReceiverListener;
import com.galvenia.moduleim.message.IRoomMessageReceiveListener;
import com.galvenia.moduleim.message.ISingleMessageReceiveListener;
import com.galvenia.moduleim.message.ISpecialMessageReceiverListener;
import com.galvenia.moduleim.message.MessageManager;
import com.galvenia.moduleim.room.IRoomListener;
import com.galvenia.moduleim.room.RoomManager;
import com.galvenia.moduleim.service.ICallMessageService;
import com.galvenia.moduleim.service.IConnectService;
import com.galvenia.moduleim.service.IFriendService;
import com.galvenia.moduleim.service.IMessageService;
import com.galvenia.moduleim.service.IRoomService;
import com.galvenia.moduleim.service.ISpecialMessageService;

import java.util.HashMap;
import java.util.Map;

public class ModuleIMManager {

	private static final String TAG = "ModuleIMManager";

	public static boolean isLogin;
	/**
	 * Set only on the first initModule call; later calls with a different context leave it
	 * unchanged.
	 */
	public static Context mContext;

	/**
	 * Set to true before any setup work, so every later initModule call skips setup and the
	 * existing service objects stay in use, even after close.
	 */
	private static boolean isInit = false;

	public static IMUserConfig imUserConfig;
	public static IMServerConfig imServerConfig;
	public static IMCommonConfig imCommonConfig;

	public static IConnectListener connectListener;
	public static IRoomListener roomListener;
	public static ISingleMessageReceiveListener singleMessageReceiveListener;
	public static IRoomMessageReceiveListener roomMessageReceiveListener;
	public static IMessageStatusListener messageStatusListener;
	public static IFriendMessageListener friendMessageListener;
	public static ISpecialMessageReceiverListener specialMessageReceiverListener;
	public static IMultiCallMessageReceiverListener multiCallMessageReceiverListener;

	/**
	 * Shared across the module by string key; close is the point in this class that empties it.
	 */
	public static Map<String, MultiCallBean> multiCallInfos = new HashMap<>();

	public static IConnectService connectService;
	public static IRoomService roomService;
	public static IMessageService messageService;
	public static ISpecialMessageService specialMessageService;
	public static IFriendService friendService;
	public static ICallMessageService callService;

	/**
	 * 初始化模块（只执行一次）
	 * 
	 * @param context
	 */
	public static void initModule(Context context) {
		if (!isInit) {
			isInit = true;
			ModuleIMManager.mContext = context;
			// 通信模块也需要调用初始化方法
			LibraryNetworkManager.initLibrary(context);
			imCommonConfig = new IMCommonConfig.Build().build();
			connectService = new ConnectManager();
			// One MessageManager instance backs three service fields, so messageService,
			// specialMessageService and callService all share that object's state.
			MessageManager messageManager = new MessageManager();
			messageService = messageManager;
			specialMessageService = messageManager;
			callService = messageManager;
			friendService = new FriendManager();
			roomService = new RoomManager();
		}
	}

	/**
	 * a null param is built from the stored user and server info
	 * 
	 */
	public static void initIMConfig(IMUserConfig userConfig, IMServerConfig serverConfig) {
		// Each argument is handled on its own, so a caller can pass one config and let the other
		// be rebuilt from stored preferences.
		if (userConfig != null)
			ModuleIMManager.imUserConfig = userConfig;
		else {
			// The password stays empty when the stored logout flag is set; otherwise it is the MD5
			// of the stored password, computed by Md5Util.toMD5.
			String md5Pwd = "";
			if (!UserSpUtil.getInstanse().getLogout()) {
				md5Pwd = Md5Util.toMD5(NetworkUserSpUtil.getInstanse().getPassword());
				// Only the fact that the value was loaded is logged, never the value itself.
				Applog.systemOut(TAG + " initIMConfig Md5 Password loaded");
				Applog.infoTest(TAG + " initIMConfig Md5 Password loaded");
			}
			// get params from NetworkUserSpUtil
			User user = new User();
			// The user is rebuilt from stored preferences, and its domain is the same IBC domain
			// that the server config below uses.
			user.setUserId(NetworkUserSpUtil.getInstanse().getUserid());
			user.setDomain(NetworkUserSpUtil.getInstanse().getIBCDomain());
			user.setNickName(NetworkUserSpUtil.getInstanse().getNickName());
			user.setTelephone(NetworkUserSpUtil.getInstanse().getPhone());
			ModuleIMManager.imUserConfig = new IMUserConfig.Build().setLoginUser(user).setUserPassword(md5Pwd).build();
		}
		if (serverConfig != null)
			ModuleIMManager.imServerConfig = serverConfig;
		else {
			// With no stored service info, the port stays at 5222; otherwise the stored tigase
			// port replaces it. For example, an empty preference store yields port 5222.
			ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
			int port = 5222;
			if (serviceInfo != null)
				port = serviceInfo.getTigase_port();
			ModuleIMManager.imServerConfig = new IMServerConfig.Build().setIp(NetworkUserSpUtil.getInstanse().getUserIP())
					.setDomain(NetworkUserSpUtil.getInstanse().getIBCDomain()).setPort(port).build();
		}
	}

	/**
	 * There is one slot per listener kind, so a second registration overwrites the first, and
	 * after unregistering, readers of the field see null.
	 */
	public static void registerConnectListener(IConnectListener listener) {
		ModuleIMManager.connectListener = listener;
	}

	public static void unRegisterConnectListener() {
		connectListener = null;
	}

	public static void registerRoomListener(IRoomListener listener) {
		ModuleIMManager.roomListener = listener;
	}

	public static void unRegisterRoomListener() {
		roomListener = null;
	}

	public static void registerSingleMessageReceiveListener(ISingleMessageReceiveListener listener) {
		ModuleIMManager.singleMessageReceiveListener = listener;
	}

	public static void unRegisterSingleMessageReceiveListener() {
		singleMessageReceiveListener = null;
	}

	public static void registerRoomMessageReceiveListener(IRoomMessageReceiveListener listener) {
		ModuleIMManager.roomMessageReceiveListener = listener;
	}

	public static void unRegisterRoomMessageReceiveListener() {
		roomMessageReceiveListener = null;
	}

	public static void registerMessageStatusListener(IMessageStatusListener listener) {
		ModuleIMManager.messageStatusListener = listener;
	}

	public static void unRegisterMessageStatusListener() {
		messageStatusListener = null;
	}

	public static void registerFriendMessageListener(IFriendMessageListener listener) {
		ModuleIMManager.friendMessageListener = listener;
	}

	public static void unRegisterFriendMessageListener() {
		friendMessageListener = null;
	}

	public static void regitserSpecialMessageReceiverListener(ISpecialMessageReceiverListener listener) {
		ModuleIMManager.specialMessageReceiverListener = listener;
	}

	public static void unRegisterSpecialMessageReceiverListener() {
		specialMessageReceiverListener = null;
	}

	public static void registerMultiCallMessageReceiverListener(IMultiCallMessageReceiverListener listener) {
		ModuleIMManager.multiCallMessageReceiverListener = listener;
	}

	public static void unRegisterMultiCallMessageReceiverListener() {
		multiCallMessageReceiverListener = null;
	}

	/**
	 * Listeners are cleared before connectService.close, so any callback that reads these fields
	 * during the shutdown finds null. initModule must have run first, because connectService is
	 * assigned only there.
	 */
	public static void close() {
		isLogin = false;

		unRegisterConnectListener();
		unRegisterRoomListener();
		unRegisterSingleMessageReceiveListener();
		unRegisterRoomMessageReceiveListener();
		unRegisterMessageStatusListener();
		unRegisterFriendMessageListener();
		unRegisterSpecialMessageReceiverListener();
		unRegisterMultiCallMessageReceiverListener();

		connectService.close();
		multiCallInfos.clear();
		// The user config object is kept and only flagged as logged out; it is null if
		// initIMConfig never ran.
		if (imUserConfig != null) {
			imUserConfig.isLogout = true;
		}
	}
}
