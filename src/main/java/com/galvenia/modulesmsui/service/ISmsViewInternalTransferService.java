package com.galvenia.modulesmsui.service;

import android.app.Activity;
import android.os.Bundle;

/**
 *模块内部使用的页面跳转
 */

public interface ISmsViewInternalTransferService {
    String SMS_FRAGMENT_PATH = "/sms/fragmemt";
    String WRITE_SMS_VIEW_PATH = "/sms/write";
    String SMS_CHAT_PATH = "/sms/chat";
    /**
     * 写入短信
     *
     * @param activity
     * @param bundle
     */
    void transferToWriteSmsActivity(Activity activity, Bundle bundle);

    /**
     * 跳转到短信聊天页面
     * @param activity
     * @param bundle
     */
    void transferToSmsChatActivity(Activity activity, Bundle bundle);
}
