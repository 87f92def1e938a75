/*
 * Settings screen for the app-lock gesture. Clicking the lock row opens a gesture screen through
 * ModuleAppLockManager.appLockViewTransferService. It takes the close flow when the stored flag
 * says the lock is on and the set flow otherwise; the other rows open the reset flows. Clicks here
 * do not change the checkbox or the row visibility. onResume refreshes both from AppLockAppSpUtil,
 * so they pick up what the gesture screen stored.
 */
package com.galvenia.moduleapplock.applock;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.moduleapplock.ModuleAppLockManager;
import com.galvenia.moduleapplock.R;
import com.galvenia.moduleapplock.sp.AppLockAppSpUtil;

/**
 * App-lock settings: the gesture lock switch (on = set a gesture, off = check the gesture and drop
 * it) and, while the lock is on, changing the gesture and, with ChannelUtil.allowErrorLogin, the
 * error and destroy gestures. The rows follow the stored state each time the screen shows.
 */
@Route(path = "/applock/main/")
public class AppLockActivity extends BaseTopbarActivity<AppLockPresenter> implements IAppLockView {

    private CheckBox cb_gesture_lock;
    private View ll_change_gesture;
    private View ll_change_error_gesture;
    private View ll_change_destroy_gesture;

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_app_lock;
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.app_lock_title);
    }

    @Override
    public void init() {
        cb_gesture_lock = (CheckBox) findViewById(R.id.cb_gesture_lock);
        ll_change_gesture = findViewById(R.id.ll_change_gesture);
        ll_change_error_gesture = findViewById(R.id.ll_change_error_gesture);
        ll_change_destroy_gesture = findViewById(R.id.ll_change_destroy_gesture);
        findViewById(R.id.ll_gesture_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag at click time, not the checkbox, so the flow chosen
                // follows what was saved.
                if (AppLockAppSpUtil.getInstanse().getApplockGestureenable()) {
                    ModuleAppLockManager.appLockViewTransferService.transferToGestureViewForClose(AppLockActivity.this);
                } else {
                    ModuleAppLockManager.appLockViewTransferService.transferToGestureViewForSet(AppLockActivity.this);
                }
            }
        });
        ll_change_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleAppLockManager.appLockViewTransferService.transferToGestureViewForReset(AppLockActivity.this);
            }
        });
        ll_change_error_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleAppLockManager.appLockViewTransferService.transferToGestureViewForResetError(AppLockActivity.this);
            }
        });
        ll_change_destroy_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleAppLockManager.appLockViewTransferService.transferToGestureViewForResetDestroy(AppLockActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including when a gesture screen closes, so the
        // switch and rows match the state that screen saved.
        boolean enabled = AppLockAppSpUtil.getInstanse().getApplockGestureenable();
        cb_gesture_lock.setChecked(enabled);
        ll_change_gesture.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // The error and destroy rows share one visibility. They show only when the lock is on and
        // allowErrorLogin is set.
        int errorRows = enabled && ChannelUtil.allowErrorLogin ? View.VISIBLE : View.GONE;
        ll_change_error_gesture.setVisibility(errorRows);
        ll_change_destroy_gesture.setVisibility(errorRows);
    }

    @Override
    protected void setPresenter() {
        presenter = new AppLockPresenter(this);
    }

    @Override
    public void destroy() {

    }
}
