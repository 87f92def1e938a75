/*
 * The settings screen is a top-bar activity. init() points every row at one shared listener, and
 * that listener dispatches by view id to the view transfer services. Logging out goes through a
 * confirmation popup first, and then through logout(), which picks between an event and a direct
 * logout.
 */
package com.galvenia.mjt.view.settings;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LogoutPopupWindow;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.mjt.R;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.moduleuserui.ModuleUserUIManager;

/**
 * Settings hub: notifications, text size, server password, app lock (when the channel has the
 * gesture lock), about, and log out.
 */
@Route(path = "/app/settings/")
public class SettingsActivity extends BaseTopbarActivity<BasePresenter> {

    /**
     * This row is kept as a field because its visibility depends on the channel flag as well as
     * its click handler.
     */
    private View ll_app_lock;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.mine_settings);
    }

    @Override
    protected void setPresenter() {
        // The screen loads no data, so a plain BasePresenter fills the presenter slot of the base
        // class.
        presenter = new BasePresenter();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_settings;
    }

    @Override
    public void init() {
        findViewById(R.id.ll_settings_notification).setOnClickListener(onClickListener);
        findViewById(R.id.ll_settings_textsize).setOnClickListener(onClickListener);
        findViewById(R.id.ll_settings_resetpasswd).setOnClickListener(onClickListener);
        ll_app_lock = findViewById(R.id.ll_settings_app_lock);
        ll_app_lock.setOnClickListener(onClickListener);
        // GONE removes the row from the layout. When the channel has no gesture lock, the app-lock
        // branch of the listener cannot be reached.
        ll_app_lock.setVisibility(ChannelUtil.action_gesture ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_settings_about).setOnClickListener(onClickListener);
        findViewById(R.id.tv_settings_logout).setOnClickListener(onClickListener);
    }

    /**
     * The listener is created with the activity instance, so it already exists when init()
     * attaches it to the rows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves all six rows, so the view id decides which screen opens.
            int id = v.getId();
            if (id == R.id.ll_settings_notification) {
                AppManager.appViewTransferService.transferToSettingsNotificationView(SettingsActivity.this);
            } else if (id == R.id.ll_settings_textsize) {
                AppManager.appViewTransferService.transferToSettingsTextSizeView(SettingsActivity.this);
            } else if (id == R.id.ll_settings_resetpasswd) {
                AppManager.appViewTransferService.transferToSettingsResetPasswd(SettingsActivity.this);
            } else if (id == R.id.ll_settings_app_lock) {
                // The app-lock screen opens through the UIRouterManager service, unlike the app's
                // own screens, which go through AppManager.
                UIRouterManager.appLockViewTransferService.transferToAppLockView(SettingsActivity.this);
            } else if (id == R.id.ll_settings_about) {
                AppManager.appViewTransferService.transferToAboutView(SettingsActivity.this);
            } else if (id == R.id.tv_settings_logout) {
                // The lambda gives the popup a callback, so logout() runs only when the user
                // confirms in the popup.
                new LogoutPopupWindow(SettingsActivity.this, () -> logout()).show(v);
            }
        }
    };

    /**
     * Ends the session as the app lock's forgot-password does: through the running notification
     * service, which has the main screen log out, or here when the service is not running.
     */
    private void logout() {
        if (NotificationService.isStarted) {
            // This branch does not finish the screen; the event carries the "key_normal_logout"
            // key.
            ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_normal_logout"));
        } else {
            // The order is: clear the session, open the login screen, then close this screen so
            // that Back cannot return to settings.
            AppManager.logout();
            ModuleUserUIManager.userViewTransferService.transferToLoginView(this);
            finish();
        }
    }

    /**
     * Nothing to release: the screen holds no subscriptions or players.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void handleBundle(Bundle bundle) {

    }
}
