/*
 * Callbacks for the outcomes of the gesture-password flows: setting, checking, hitting the error
 * limit, resetting, forgetting and clearing. Each method receives the activity where the outcome
 * happened, and the two check callbacks also pass an isMainView flag.
 */
package com.galvenia.moduleapplock.service;

import android.app.Activity;

public interface IAppLockListener {

    /**
     * Description: 设置密码成功
     */
    void onSetPasswordSuccess(Activity activity);

    /**
     * Description: 设置密码失败
     */
    void onSetPasswordFail(Activity activity);

    /**
     * Description: 手势密码为第一次检查
     */
    void onCheckPasswordSuccess(Activity activity, boolean isMainView);


    /**
     * Description: 手势密码错误超过最大次数
     */
    void onCheckPasswordErrorMax(Activity activity);


    /**
     * Description: 重置手势密码成功
     */
    void onCheckErrorPasswordSuccess(Activity activity,boolean isMainView);


    /**
     * Description: 用户忘记手势密码
     */
    void onForgotPassword(Activity activity);

    /**
     * Description: clear成功的回调，清除所有的数据
     */
    void oncheckDestroyPassowrdSuccess(Activity activity);
}
