package com.galvenia.librarynetwork.sp;

import com.galvenia.librarycommon.sp.SPUtils;

/**
 * Times saved at each auto login (user/login/auto), all in seconds: when the user was last
 * offline, the IM server's clock and the local clock at that login. Room joins use them to work
 * out how much history to fetch.
 */
public class XmppSpUtil {
    private static final String SP_NAME = "xmpp";
    private static final String KEY_OFFLINE_TIME = "offline_time";
    private static final String KEY_SERVER_TIME = "server_time";
    private static final String KEY_AUTO_LOGIN_TIME = "auto_login_time";
    private static volatile XmppSpUtil instanse;

    private final SPUtils spUtils = new SPUtils(SP_NAME);

    private XmppSpUtil() {
    }

    public static XmppSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (XmppSpUtil.class) {
                if (instanse == null) {
                    instanse = new XmppSpUtil();
                }
            }
        }
        return instanse;
    }

    public void setOfflineTime(long offlineTime) {
        spUtils.put(KEY_OFFLINE_TIME, offlineTime);
    }

    /**
     * 0 before the first auto login.
     */
    public long getOfflineTime() {
        return spUtils.getLong(KEY_OFFLINE_TIME, 0L);
    }

    public void setServerTime(long serverTime) {
        spUtils.put(KEY_SERVER_TIME, serverTime);
    }

    public long getServerTime() {
        return spUtils.getLong(KEY_SERVER_TIME, 0L);
    }

    public void setAutoLoginTime(long autoLoginTime) {
        spUtils.put(KEY_AUTO_LOGIN_TIME, autoLoginTime);
    }

    public long getAutoLoginTime() {
        return spUtils.getLong(KEY_AUTO_LOGIN_TIME, 0L);
    }
}
