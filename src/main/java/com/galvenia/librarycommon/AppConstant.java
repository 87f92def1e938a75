/*
 * Static constants shared across modules: intent keys, wizard tags, certificate file names, a
 * decryptable file size limit, an error code, message disturb flags and XMPP ping settings.
 */
package com.galvenia.librarycommon;

/**
 * 全局静态常量 各个模块可能用到，都在此处定义
 */
public class AppConstant {

	//intent携带的key
	public static final String WEB_URL = "WEB_URL";

	public static final String BASIC_WIZARD_TAG = "BASIC";
	public static final String LOCAL_WIZARD_TAG = "LOCAL";
	public static final String SM9_NEW_TAG = ".SM9";
	//安全检查CA证书名称
	public static final String HTTPS_CA_NAME = "mjtca.pem";
	public static final String SE_CA_NAME = "rootbase.cer";
	//最大的wzw可解密文件大小50M
	public static final long MAX_WZW_FILE_SIZE = 50*1024*1024;
	public static final int DownloadRoomKeyErrorCode = 900014;
	public static final String MSG_NOT_DISTURB = "notdisturb";
	public static final String MSG_DISTURB = "disturb";

	//组会议
	public static final String TAG_MULTI_CALL = "conference_";
	public static final String XMPP_LOGIN_CONFIG = "nisc_voip";
	public static final int pingTimeVal = 35;
	public static final int pingTimeGap = 1;

	public static final String APP_MANAGER = "com.galvenia.mjt.appmanager.AppManager";
	public static final String APP_MANAGER_INIT_DBNAME = "initDBName";
}
