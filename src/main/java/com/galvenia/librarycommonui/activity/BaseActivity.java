/*
 * Base screen that runs a fixed start-up order through the IBaseView hooks and goes back to the
 * splash screen when the app was not started normally. onCreate passes intent extras to
 * handleBundle, sets the layout, hands on saved state, calls init, and then checks
 * LibraryCommonUIManager.isAppNormal. The animation pair set through setAnim plays on back press,
 * and static helpers wrap RxPermissions requests.
 */
package com.galvenia.librarycommonui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.tbruyelle.rxpermissions3.RxPermissions;

public abstract class BaseActivity extends ForbidScreenShotActivity implements IBaseView {

    private int enterAnim = R.anim.push_right_in;
    private int exitAnim = R.anim.push_right_out;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handle extras
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Runs before setContentView, so handleBundle can read extras but cannot look up
            // views.
            handleBundle(getIntent().getExtras());
        }

        setContentView(getContentViewId());
        handleSavedInstanceState(savedInstanceState);

        init();

        //如果软件不正常，则跳出在进入
        if (!LibraryCommonUIManager.isAppNormal) {
            // init has already run by this point, so subclass setup happens even when the screen
            // then leaves for the splash screen.
            handleAppNoNormal();
        }
    }

    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        //子类可重写
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Applog.systemOut("--------onDestroy--- " + this);
        destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so this pair replaces the closing screen's transition;
        // until setAnim is called, the push_right pair is used.
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void setAnim(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    /**
     * 软件不正常时跳转到启动页
     */
    @Override
    public void handleAppNoNormal() {
        Applog.systemOut("------handleAppNoNormal----");
        Applog.info("------handleAppNoNormal----");
        try {
            // Any exception from the router is logged, and the screen stays as it is.
            UIRouterManager.appViewTransferService.transferToSplashView(this);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }

    }

    public static void verifyPermissions(FragmentActivity activity, String permission, Runnable granted, Runnable denied) {
        verifyPermissions(activity, new String[]{permission}, granted, denied);
    }

    /**
     * Asks for the permissions; granted runs when all of them are granted, denied otherwise.
     */
    @SuppressLint("CheckResult")
    public static void verifyPermissions(FragmentActivity activity, String[] permissions, Runnable granted, Runnable denied) {
        // The request emits one boolean that is true only when every listed permission is granted.
        // Both callbacks must be non-null. The subscription is not kept, so it cannot be cancelled
        // from here.
        new RxPermissions(activity).request(permissions).subscribe(allGranted -> {
            if (allGranted) {
                granted.run();
            } else {
                denied.run();
            }
        });
    }
}
