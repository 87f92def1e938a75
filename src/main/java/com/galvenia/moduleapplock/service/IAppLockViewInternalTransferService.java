/*
 * Declares the gesture-password jumps used inside the app-lock module, along with the two route
 * paths. AppLockViewTransferService passes these paths to ARouterUtils: APPLOCK_PATH opens the
 * main lock view, and GESTURE_PATH opens the gesture view with its "type" int.
 */
package com.galvenia.moduleapplock.service;

import android.app.Activity;

public interface IAppLockViewInternalTransferService {
    public static final String APPLOCK_PATH = "/applock/main/";
    /**
     * Both paths end with a slash, and the target screens must be reachable under exactly these
     * strings.
     */
    public static final String GESTURE_PATH = "/applock/gesture/";


    /**
     * 用于手势密码上设置手势密码
     *
     * @param activity
     */
    public void transferToAppLockGestureView(Activity activity, int type);


    /**
     * 从CheckGesturePasswordActivity重设密码中的跳转
     *
     * @param activity
     */
    public void transferToGestureViewForReset(Activity activity);

    /**
     * 从CheckGesturePasswordActivity中关闭applock的跳转
     *
     * @param activity
     */
    public void transferToGestureViewForClose(Activity activity);


    /**
     * 从CheckGesturePasswordActivity重里面子流程简单检查（针对觉得问题）
     *
     * @param activity
     */
    public void transferToGestureViewForCheck(Activity activity);


    /**
     * 从CheckGesturePasswordActivity重里面检查错误后失败
     *
     * @param activity
     */
    public void transferToGestureViewForResetError(Activity activity);


    /**
     * 从CheckGesturePasswordActivity重里面检查垮掉后失败
     *
     * @param activity
     */
    public void transferToGestureViewForResetDestroy(Activity activity);
}
