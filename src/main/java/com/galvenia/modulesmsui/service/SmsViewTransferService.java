/*
 * Implements both the module-internal and the shared router page interfaces by resolving ARouter
 * path constants. getSmsFragment looks up the fragment registered at SMS_FRAGMENT_PATH, and the
 * two transfer methods open the write page and the chat page with the caller's bundle.
 * ModuleSmsUIManager.initModule registers one instance with UIRouterManager.
 */
package com.galvenia.modulesmsui.service;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.librarycommonui.uirouter.ISmsViewTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;

public class SmsViewTransferService implements ISmsViewInternalTransferService , ISmsViewTransferService {
    @Override
    public BaseFragment getSmsFragment() {
        return ARouterUtils.getFragmet(SMS_FRAGMENT_PATH);
    }


    /**
     * 写入短信
     *
     * @param activity
     * @param bundle
     */
    @Override
    public void transferToWriteSmsActivity(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, WRITE_SMS_VIEW_PATH, bundle, true);
    }

    /**
     * 跳转到短信聊天页面
     *
     * @param activity
     * @param bundle
     */
    @Override
    public void transferToSmsChatActivity(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, SMS_CHAT_PATH, bundle,true);
    }
}
