/*
 * Shows the stored phone number and, once the user confirms, asks CodePresenter to run the final
 * login step. After a successful login it routes onward. init wires the views and the loading
 * dialog, and the OK click calls presenter.loginSXLast. The presenter toggles the dialog through
 * showLoading and hideLoading, and loginSuccess picks the next screen, shows a toast, posts a
 * LoginSuccessEvent and closes. Of the ICodeView methods, only loginSuccess and the two loading
 * methods do anything here.
 */
package com.galvenia.moduleuserui.code;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.TextView;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.libraryeventbus.event.LoginSuccessEvent;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.R;

public class SXCodeLastActivity extends BaseTopbarActivity<CodePresenter> implements ICodeView {
    private TextView tv_phone,tv_ok;
    private LoadingDialog loadingDialog;

    @Override
    public int getContentViewId() {
        return R.layout.activity_sx_code_last;
    }

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.line_server_title));
    }

    @Override
    public void init() {
        KeyboardHideUtil.init(this);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_ok = (TextView)findViewById(R.id.tv_ok);

        // The dialog is created here, and destroy, showLoading and hideLoading all rely on it
        // being non-null.
        loadingDialog = new LoadingDialog(this);

        // The formatter is attached before setText, so the stored number is already shown
        // formatted.
        tv_phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        tv_ok.setOnClickListener(onClickListener);

        tv_phone.setText(ModuleUserManager.phone);
    }

    @Override
    protected void setPresenter() {
        presenter = new CodePresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public void destroy() {
        // Dismissing on destroy keeps a still-visible dialog from outliving the activity.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener object checks the id, so only the OK view triggers the login.
            if (v.getId() == R.id.tv_ok) {
                presenter.loginSXLast();
            }
        }
    };

    @Override
    public void loginSuccess() {
        Applog.systemOut("------loginSuccess----");
        // The gesture-setup screen opens only when both flags are true and the lock service is
        // registered. Otherwise the main view opens if its service is registered. When neither
        // service is present, no navigation happens, but the toast, the event and finish still
        // run.
        if(ChannelUtil.action_gesture&&ChannelUtil.action_gesture_tips
                &&UIRouterManager.appLockViewTransferService!=null){
            UIRouterManager.appLockViewTransferService.transferToGestureViewForSet(this);
        }else {
            if(UIRouterManager.appViewTransferService!=null)
                UIRouterManager.appViewTransferService.transferToMainView(this);
        }
        ToastUtils.showLongToastSafe(getResources().getString(R.string.toast_login_success));
        LoginSuccessEvent.post(new LoginSuccessEvent());
        finish();
    }

    @Override
    public void unbindingSuccess() {

    }

    @Override
    public void getCodeSuccess() {

    }

    @Override
    public void showLoading() {
        // Presenter callbacks may arrive off the main thread, so the dialog is touched only
        // through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hide keeps the same dialog instance for the next show. The dialog is fully
                // dismissed only in destroy.
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void loginLast() {

    }
}
