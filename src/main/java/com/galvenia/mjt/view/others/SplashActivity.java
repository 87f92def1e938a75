package com.galvenia.mjt.view.others;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.moduleapplock.ModuleAppLockManager;
import com.galvenia.moduleapplock.sp.AppLockAppSpUtil;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.ModuleUserUIManager;

/**
 * Launcher screen. The splash picture is its window background; it sends the user on at once and
 * closes: the guide on the very first start (the guide then opens the login screen), the login
 * screen when no user is logged in, the gesture check when a logged-in user has the gesture lock on
 * (a right gesture then opens the main screen), else the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FullAppSpUtil.getInstanse().getFirstStart()) {
            AppManager.appViewTransferService.transferToGuideView(this);
        } else if (!ModuleUserManager.isHasLoginedUser()) {
            ModuleUserUIManager.userViewTransferService.transferToLoginView(this);
        } else if (AppLockAppSpUtil.getInstanse().getApplockGestureenable()) {
            // The lifecycle check of the app lock leaves this screen out, so a cold start asks
            // for the gesture here.
            ModuleAppLockManager.appLockViewTransferService.transferToGestureViewForMainCheck(this);
        } else {
            AppManager.appViewTransferService.transferToMainView(this);
        }
        finish();
    }
}
