/*
 * Lazily created singleton that stores one integer in the app's shared preferences: the id of the
 * newest inbox SMS the module has scanned. getOfflineSms and SmsReceiverObserver use it as a
 * high-water mark.
 */
package com.galvenia.modulesms.sp;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;

/**
 * 描述：SP工具类 - 短信模块
 */
public class SmsAppSpUtil {

    /**
     * volatile makes the double-checked locking in getInstanse publish a fully constructed
     * instance.
     */
    private static volatile SmsAppSpUtil instanse = null;
    private static final String KEY_SMS_ID = "sms_id";

    private SPUtils spUtils;

    private SmsAppSpUtil() {
        spUtils = new SPUtils(SPManager.APP_SP_NAME);
    }

    public static SmsAppSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (SmsAppSpUtil.class) {
                if (instanse == null) {
                    instanse = new SmsAppSpUtil();
                }
            }
        }
        return instanse;

    }

    /**
     * 设置 短信的id
     *
     * @param smsId
     */
    public void setSmsId(int smsId) {
        Applog.systemOut("------setSmsId---- " + smsId);
        spUtils.put(KEY_SMS_ID, smsId);
    }

    /**
     * 获取短信的 id
     *
     * @return
     */
    public int getSmsId() {
        // Defaults to 0, so until an id is saved, every inbox row with a positive id counts as
        // new.
        return spUtils.getInt(KEY_SMS_ID, 0);
    }

}
