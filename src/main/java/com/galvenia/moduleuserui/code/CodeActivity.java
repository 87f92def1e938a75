/*
 * The action string, read in handleBundle, picks the branch at every step: the title, the phone
 * number shown, whether the countdown starts at once, and which presenter method each button
 * calls. init builds a 60-second CountDownTimer that disables the get-code button while it runs;
 * it starts on opening for login and register, and again after each successful code request.
 * Results come back through the ICodeView methods below: login and register end in loginSuccess,
 * unbinding in unbindingSuccess. destroy cancels the timer and dismisses the loading dialog.
 */
package com.galvenia.moduleuserui.code;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.libraryeventbus.event.LoginSuccessEvent;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.R;

/**
 * 短信验证码界面
 * The bundle's "action" says what the code is for: "login" and "register" (the code was sent
 * before this screen opened, so the resend countdown runs at once) or "unbinding" (releasing the
 * device binding of the logged-in user; the code is requested here).
 */
@Route(path = "/user/code")
public class CodeActivity extends BaseTopbarActivity<CodePresenter> implements ICodeView {

    private static final String KEY_ACTION = "action";
    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_REGISTER = "register";
    private static final String ACTION_UNBINDING = "unbinding";

    /**
     * Stays login when the bundle has no action; any other unknown string also falls into the
     * login branches.
     */
    private String action = ACTION_LOGIN;
    private TextView tv_phone, tv_get_code, tv_ok;
    private EditText et_code;
    private LoadingDialog loadingDialog;
    private CountDownTimer countDownTimer;

    @Override
    public void handleBundle(Bundle bundle) {
        // A missing key gives ACTION_LOGIN.
        action = bundle.getString(KEY_ACTION, ACTION_LOGIN);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_code;
    }

    @Override
    protected void initTopbarData() {
        setTitleText(ACTION_UNBINDING.equals(action) ? R.string.title_unbinding : R.string.title_code);
    }

    @Override
    protected void setPresenter() {
        presenter = new CodePresenter(this);
    }

    @Override
    public void init() {
        KeyboardHideUtil.init(this);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        loadingDialog = new LoadingDialog(this);
        // Runs for 60,000 ms in 1,000 ms ticks. Each tick shows whole seconds left by integer
        // division; for example, l = 45,300 shows "(45)". The button stays disabled until onFinish
        // restores the label.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                tv_get_code.setText(getResources().getString(R.string.reget_verification_code) + "(" + l / 1000 + ")");
                tv_get_code.setEnabled(false);
            }

            @Override
            public void onFinish() {
                tv_get_code.setText(getResources().getString(R.string.get_vertification_code));
                tv_get_code.setEnabled(true);
            }
        };
        if (ACTION_UNBINDING.equals(action)) {
            // Unbinding shows the logged-in user's number; the other actions show
            // ModuleUserManager.phone, which is expected to be set before this screen opens.
            tv_phone.setText(ModuleUserManager.loginUser.getTelephone());
        } else {
            tv_phone.setText(ModuleUserManager.phone);
            // The code was already sent for login and register, so the resend wait starts right
            // away.
            countDownTimer.start();
        }
        tv_get_code.setOnClickListener(onClickListener);
        tv_ok.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any action other than register or unbinding requests a login code.
            if (v.getId() == R.id.tv_get_code) {
                if (ACTION_REGISTER.equals(action)) {
                    presenter.getSmsCodeRegister();
                } else if (ACTION_UNBINDING.equals(action)) {
                    presenter.getSmsCodeUnbinding();
                } else {
                    presenter.getSmsCodeLogin();
                }
            } else if (v.getId() == R.id.tv_ok) {
                // The trimmed input goes to the presenter method chosen by the same action test as
                // above.
                String code = et_code.getText().toString().trim();
                if (ACTION_REGISTER.equals(action)) {
                    presenter.register(code);
                } else if (ACTION_UNBINDING.equals(action)) {
                    presenter.unbinding(code);
                } else {
                    presenter.login(code);
                }
            }
        }
    };

    @Override
    public void destroy() {
        // Stopping the timer keeps its ticks from touching views after the screen is gone.
        countDownTimer.cancel();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void loginLast() {

    }

    /**
     * Login and register end here: gesture setup when the channel asks for it, else the main view.
     */
    @Override
    public void loginSuccess() {
        // Gesture setup needs both channel flags and the lock service. Otherwise the main view
        // opens if its service exists; if neither service exists, nothing opens, but the toast,
        // the event and finish still run.
        if (ChannelUtil.action_gesture && ChannelUtil.action_gesture_tips
                && UIRouterManager.appLockViewTransferService != null) {
            UIRouterManager.appLockViewTransferService.transferToGestureViewForSet(this);
        } else if (UIRouterManager.appViewTransferService != null) {
            UIRouterManager.appViewTransferService.transferToMainView(this);
        }
        ToastUtils.showLongToastSafe(getResources().getString(R.string.toast_login_success));
        LoginSuccessEvent.post(new LoginSuccessEvent());
        finish();
    }

    @Override
    public void unbindingSuccess() {
        ToastUtils.showShortToast(R.string.toast_unbinding_success);
        finish();
    }

    @Override
    public void getCodeSuccess() {
        ToastUtils.showShortToast(R.string.toast_verification_code_sended);
        // Restarting after each successful request disables the button again for the full 60
        // seconds.
        countDownTimer.start();
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread, so the presenter may call this from any thread.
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
                // hide keeps the dialog for reuse; destroy dismisses it.
                loadingDialog.hide();
            }
        });
    }
}
