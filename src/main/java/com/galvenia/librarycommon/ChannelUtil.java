package com.galvenia.librarycommon;

/**
 * 渠道开关：整个应用共用的功能开关与渠道配置。
 * The fields are static and not final, because some screens (SXServiceConfigActivity) replace
 * the server settings at run time.
 */
public class ChannelUtil {

    //功能模块
    public static boolean action_sms = true;
    public static boolean action_multiCall = true;
    public static boolean action_area_code = true;
    public static boolean action_gesture = true;
    public static boolean action_gesture_tips = true;
    public static boolean action_add_friend = true;
    public static boolean action_otheruser = true;

    //手势密码
    public static boolean allowErrorLogin = true;
    /**
     * When true the gesture setup cannot be left with back.
     */
    public static boolean forceGesture = false;

    public static boolean autoBoot = true;
    public static boolean autoDestroyFired = true;

    //IM
    public static boolean enableAtAll = true;
    public static boolean isFileTransfer = true;
    public static boolean isSystemMessage = true;
    public static boolean isGroupReceipt = true;
    public static boolean isReceiptReminder = true;
    public static boolean isQuoteMessage = true;
    /**
     * AMR voice through a WebView page (assets/playamr.html); false plays it natively.
     */
    public static boolean isLoadWebView = false;
    public static boolean isWaterMark = true;
    public static boolean isShowNotify = true;
    public static boolean isForbidScreenShot = true;
    public static boolean isPCSupport = true;
    public static boolean shareEnabled = true;
    public static boolean readSysContacts = true;
    public static boolean hascolleague = true;
    /**
     * 聊天界面显示时间的间隔（分钟）
     */
    public static int showtimegap = 5;

    //SIP
    public static boolean isSaveCallLog = true;
    public static boolean isCollectionSipInfo = true;
    /**
     * pjsip encrypt and hash modes; 0 keeps the library default.
     */
    public static int encryMode = 0;
    public static int hashMode = 0;

    //服务器
    // This channel's servers run on this machine (loopback): the user centre at USER_CENTRE on the
    // ports NetworkConstants names (443, 8443), the app's backend at defaultMjtUrl, the key server
    // at defaultIbcUrl.
    /**
     * Threshold key in a separate hardware box.
     */
    public static boolean isUnionKey = false;
    /**
     * Domains come from the user centre instead of the fixed {@link #domain}.
     */
    public static boolean isUserCentre = true;
    /**
     * The VoIP address comes from the server instead of {@link #defaultMjtUrl}.
     */
    public static boolean isParametric = false;
    /**
     * Fixed channel domain; "" lets the user choose.
     */
    public static String domain = "";
    /**
     * "host:port", "" when not fixed.
     */
    public static String defaultMjtUrl = "127.0.0.1:8443";
    public static String defaultIbcUrl = "127.0.0.1:9443";
    public static String USER_CENTRE = "127.0.0.1";
    public static String PARAMETRIC_CENTRE_IP = "";
}
