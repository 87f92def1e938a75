/*
 * Runs a phone-number login screen. A tap on the OK button shows a loading dialog and hands the
 * trimmed number to the user service along with loginCallback. On success the screen routes
 * onward, shows a toast, posts LoginSuccessEvent and closes itself. On failure it only hides the
 * dialog.
 */
package com.galvenia.moduleuserui.qhlogin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.libraryeventbus.event.LoginSuccessEvent;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.ILoginCallback;
import com.galvenia.moduleuserui.R;

/**
 * Login with the phone number only: no password, no SMS code and no security engine
 * (UserServiceImpl.loginQH).
 */
@Route(path = "/user/login/qh")
public class QHLoginActivity extends BasePresenterActivity<QHLoginPresenter> implements IQHLoginView {

    private EditText et_phone;
    /**
     * Created in init, so it is only usable after init has run; the click handler, the callback
     * and destroy all rely on this.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void setPresenter() {
        presenter = new QHLoginPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_qh_login;
    }

    @Override
    public void init() {
        KeyboardHideUtil.init(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // The number is checked for nothing here: an empty field is passed on as an empty
                // string.
                ModuleUserManager.userService.loginQH(et_phone.getText().toString().trim(), loginCallback);
            }
        });
    }

    private ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onLoginSuccess() {
            loadingDialog.hide();
            // Gesture setup needs both channel flags plus a lock service. Otherwise the main view
            // opens if that service exists. With neither service there is no navigation, but the
            // toast, the event and finish still happen.
            if (ChannelUtil.action_gesture && ChannelUtil.action_gesture_tips
                    && UIRouterManager.appLockViewTransferService != null) {
                UIRouterManager.appLockViewTransferService.transferToGestureViewForSet(QHLoginActivity.this);
            } else if (UIRouterManager.appViewTransferService != null) {
                UIRouterManager.appViewTransferService.transferToMainView(QHLoginActivity.this);
            }
            ToastUtils.showLongToastSafe(getResources().getString(R.string.toast_login_success));
            LoginSuccessEvent.post(new LoginSuccessEvent());
            finish();
        }

        @Override
        public void onLoginFail() {
            // No message is shown and the screen stays open, so the user can tap again.
            loadingDialog.hide();
        }
    };

    @Override
    public void destroy() {
        // Covers the case where the activity ends while a login is still waiting for its callback.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
