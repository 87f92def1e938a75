/*
 * Routes callers to the app-lock screens. The main lock view and the gesture view are opened
 * through ARouterUtils, using the path constants of IAppLockViewInternalTransferService. Every
 * other method hands the activity straight to a matching LockPatternUtils entry point. The class
 * holds no fields, so its methods may be called in any order.
 */
package com.galvenia.moduleapplock.service;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.uirouter.IAppLockViewTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;
import com.galvenia.moduleapplock.widget.LockPatternUtils;

public class AppLockViewTransferService implements IAppLockViewInternalTransferService, IAppLockViewTransferService {

    @Override
    public void transferToAppLockView(Activity activity) {
        ARouterUtils.transfer(activity, IAppLockViewInternalTransferService.APPLOCK_PATH);
        Applog.systemOut("------transferToAppLockView---- " + activity);
    }


    @Override
    public void transferToAppLockGestureView(Activity activity, int type) {
        Bundle bundle = new Bundle();
        // The mode goes under the key "type" and is passed on unchecked, so the gesture screen
        // must read that same key.
        bundle.putInt("type", type);
        // Unlike transferToAppLockView, this jump carries the bundle and the explicit false flag
        // of the four-argument overload.
        ARouterUtils.transfer(activity, IAppLockViewInternalTransferService.GESTURE_PATH, bundle, false);
    }


    @Override
    public void transferToGestureViewForSet(Activity activity) {
        LockPatternUtils.gotoSetview(activity);
    }

    @Override
    public void transferToGestureViewForReset(Activity activity) {
        LockPatternUtils.gotoResetView(activity);
    }

    @Override
    public void transferToGestureViewForClose(Activity activity) {
        LockPatternUtils.gotoCloseCheckView(activity);
    }

    @Override
    public void transferToGestureViewForCheck(Activity activity) {
        LockPatternUtils.gotoCheckView(activity);
    }

    @Override
    public void transferToGestureViewForMainCheck(Activity activity) {
        LockPatternUtils.gotoCheckViewMain(activity);
    }

    @Override
    public void transferToGestureViewForResetError(Activity activity) {
        LockPatternUtils.gotoResetErrorView(activity);
    }

    @Override
    public void transferToGestureViewForResetDestroy(Activity activity) {
        LockPatternUtils.gotoResetDestroyView(activity);
    }


}
