/*
 * Runs the login screen as the view half of LoginPresenter. tv_ok sends the phone or job number
 * and the password to one of two presenter entries, chosen by jobNumberMode, and the presenter
 * answers through the ILoginView callbacks. When no domain is known, setCompanyDomain either
 * retries with the channel's domain or opens a popup where the user types a domain or picks one
 * from a server list; each path ends in getSmsCodeLoginPreDomain. EventBus events close the screen
 * after login and resume the user check after a bracelet connects. Registration happens in init
 * and unregistration in destroy.
 */
package com.galvenia.moduleuserui.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.dialog.InputDialog;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.LoginSuccessEvent;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.bracelet.event.BraceletConnectSuccessEvent;
import com.galvenia.moduleuserui.dialog.AreaCode;
import com.galvenia.moduleuserui.dialog.SelectAllDomainDialog;
import com.galvenia.moduleuserui.dialog.SelectDialogClickListener;
import com.galvenia.moduleuserui.dialog.SelectInputDomainPopupWindow;
import com.galvenia.moduleuserui.dialog.SelectPhoneAreaCodeDialog;
import com.galvenia.moduleuserui.sp.ModuleUserUIAppSpUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 登录界面
 * Phone (with area code) and password, then the SMS code on the code screen; or a job number and
 * password, which logs in without a code. Links lead to register, forgot password and, where the
 * channel's fixed server address is used, the server config editor.
 */
@Route(path = "/user/login")
public class LoginActivity extends BasePresenterActivity<LoginPresenter> implements ILoginView {

    /**
     * RegisterActivity.KEY_ACTION: the register screen takes the phone already entered here.
     */
    private static final String KEY_REGISTER_SMS = "key_sms";
    /**
     * The bracelet services are started by name, so the login screen does not depend on the BLE
     * stack they are built on.
     */
    private static final String CONNECT_OLD_BRACELET_SERVICE = "com.galvenia.moduleuserui.bracelet.ConnectOldBraceletService";
    private static final String CONFIG_NEW_BRACELET_SERVICE = "com.galvenia.moduleuserui.bracelet.ConfigNewBraceletService";

    private View ll_area;
    private TextView tv_area_code;
    private EditText et_phone;
    private EditText et_password;
    private ImageView iv_password_eye;
    private TextView tv_ok;
    private TextView tv_login_mode;
    private LoadingDialog loadingDialog;
    private TipsDialog braceletTipsDialog;
    /**
     * Built lazily on the first area tap and then reused, so its listener keeps updating
     * tv_area_code.
     */
    private SelectPhoneAreaCodeDialog selectPhoneAreaCodeDialog;
    /**
     * Made once in init; setCompanyDomain only shows it.
     */
    private SelectInputDomainPopupWindow selectInputDomainPopupWindow;
    /**
     * false: phone and SMS code; true: job number, no code.
     */
    private boolean jobNumberMode = false;

    @Override
    protected void setPresenter() {
        presenter = new LoginPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void init() {
        KeyboardHideUtil.init(this);
        // Registered here and unregistered in destroy. The @Subscribe handlers below receive
        // bracelet and login events only while registered.
        EventBusUtil.register(this);
        ll_area = findViewById(R.id.ll_area);
        tv_area_code = (TextView) findViewById(R.id.tv_area_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_password_eye = (ImageView) findViewById(R.id.iv_password_eye);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_login_mode = (TextView) findViewById(R.id.tv_login_mode);
        loadingDialog = new LoadingDialog(this);

        // currentArea is read at init, so it must be non-null before this screen opens. Because it
        // is shared static state, it shows the last pick made anywhere.
        tv_area_code.setText(ModuleUserUIManager.currentArea.toString());
        // The server editor changes the channel's fixed address, which is used only when the
        // address is not looked up by domain.
        findViewById(R.id.tv_server_config).setVisibility(ChannelUtil.isParametric ? View.GONE : View.VISIBLE);
        // Password input otherwise uses a monospace face; DEFAULT keeps the hint and the text in
        // the normal font.
        et_password.setTypeface(Typeface.DEFAULT);
        // The eye starts unselected, to match the masked password.
        iv_password_eye.setSelected(false);

        ll_area.setOnClickListener(onClickListener);
        iv_password_eye.setOnClickListener(onClickListener);
        tv_ok.setOnClickListener(onClickListener);
        tv_login_mode.setOnClickListener(onClickListener);
        findViewById(R.id.tv_register).setOnClickListener(onClickListener);
        findViewById(R.id.tv_forgot_password).setOnClickListener(onClickListener);
        findViewById(R.id.tv_server_config).setOnClickListener(onClickListener);

        // Types 0 and 1 are the popup's codes; any other value falls through the switch and does
        // nothing.
        selectInputDomainPopupWindow = new SelectInputDomainPopupWindow(this, new SelectInputDomainPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int type) {
                switch (type) {
                    case 0://手动输入
                        inputCompanyDomain();
                        break;
                    case 1://从服务器获取
                        presenter.showAllDomains();
                        break;
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Unregistered first, so no event reaches the activity while it is being torn down.
        EventBusUtil.unregister(this);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_ok) {
                // Job-number mode goes straight to login without an SMS code. Phone mode starts
                // the user checks, which lead to showTipsDialog, setCompanyDomain,
                // gotoRegisterActivity or the bracelet prompt.
                if (jobNumberMode) {
                    presenter.loginPreZSY(getPhoneText(), getPasswordText());
                } else {
                    presenter.getSmsCodeLoginPre(getPhoneText(), getPasswordText());
                }
            } else if (id == R.id.ll_area) {
                // Area picking works only when the channel enables it and only in phone mode; in
                // job-number mode the row is also hidden.
                if (ChannelUtil.action_area_code && !jobNumberMode) {
                    initSelectPhoneAreaCodeDialog();
                    selectPhoneAreaCodeDialog.show();
                }
            } else if (id == R.id.iv_password_eye) {
                // Selected means visible: HideReturnsTransformationMethod shows the characters and
                // PasswordTransformationMethod masks them.
                iv_password_eye.setSelected(!iv_password_eye.isSelected());
                et_password.setTransformationMethod(iv_password_eye.isSelected()
                        ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Changing the transformation moves the cursor, so the cursor is put back at the
                // end of the text.
                et_password.setSelection(et_password.getText().length());
            } else if (id == R.id.tv_login_mode) {
                jobNumberMode = !jobNumberMode;
                ll_area.setVisibility(jobNumberMode ? View.GONE : View.VISIBLE);
                // The field is cleared because a phone number and a job number are different
                // inputs.
                et_phone.setText("");
                et_phone.setHint(jobNumberMode ? R.string.hint_job_number : R.string.hint_phone);
                // The label names the other mode, the one a tap switches to.
                tv_login_mode.setText(jobNumberMode ? R.string.login_mode_phone : R.string.login_mode_job_number);
            } else if (id == R.id.tv_register) {
                // A null bundle opens a plain register screen, unlike gotoRegisterActivity, which
                // passes KEY_REGISTER_SMS.
                ModuleUserUIManager.userViewTransferService.transferToRegsiterView(LoginActivity.this, null);
            } else if (id == R.id.tv_forgot_password) {
                ModuleUserUIManager.userViewTransferService.transferToForgotPasswordView(LoginActivity.this);
            } else if (id == R.id.tv_server_config) {
                ModuleUserUIManager.userViewTransferService.transferSXConfigServiceView(LoginActivity.this);
            }
        }
    };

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
                loadingDialog.hide();
            }
        });
    }

    /**
     * 确认手机号，确认后请求发送登录验证码
     */
    @Override
    public void showTipsDialog() {
        // The number is shown as "+", then the area code, then the phone; for example, area code
        // 44 and phone 7000 give "+447000". setCancelable(false) keeps back presses and outside
        // taps from closing the dialog.
        new TipsDialog.Build(this).setTitle(getResources().getString(R.string.dialog_content_sure_phone_code_1))
                .setContent(getResources().getString(R.string.dialog_content_sure_phone_code_2) + "\n+" + ModuleUserUIManager.currentArea.getCode() + getPhoneText())
                .setCancelable(false)
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClick(Dialog dialog) {
                        super.onRightButtonClick(dialog);
                        // getSmsCodeLogin takes no arguments, so it relies on the phone and
                        // password the presenter kept from getSmsCodeLoginPre.
                        presenter.getSmsCodeLogin();
                    }
                }).build().show();
    }

    @Override
    public void getCodeSuccess() {
        Bundle bundle = new Bundle();
        // The "action" value "login" tells the code screen which flow it is serving.
        bundle.putString("action", "login");
        ModuleUserUIManager.userViewTransferService.transferToCodeView(LoginActivity.this, bundle);
        ToastUtils.showShortToast(R.string.toast_verification_code_sended);
    }

    @Override
    public void setCompanyDomain() {
        // A channel with a fixed domain retries at once with that domain. The user is asked only
        // when there is none, on the UI thread because the popup is a window.
        if (!TextUtils.isEmpty(ChannelUtil.domain)) {
            presenter.getSmsCodeLoginPreDomain(ChannelUtil.domain, getPhoneText(), getPasswordText());
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // R.id.main only supplies the window; the popup always shows at its bottom
                    // edge.
                    selectInputDomainPopupWindow.show(findViewById(R.id.main));
                }
            });
        }
    }

    /**
     * As on the register screen, the domain goes first: LoginPresenter hands its arguments on in
     * the order of UserServiceImpl.getSmsCodeForLoginPreDomains (domain, area code, phone,
     * password).
     */
    @Override
    public void selectCompanyDoaminList(final List<UserDomainBean> domainBeanList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SelectAllDomainDialog.Build(LoginActivity.this).setDatas(domainBeanList).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the first dot-separated label is kept; for example,
                        // "abc.example.com" becomes "abc", and a domain without a dot is kept
                        // whole. It is also saved as the user's domain before the retry.
                        String domain = domainBeanList.get(position).getDomain().split("[.]")[0];
                        NetworkUserSpUtil.getInstanse().setUserDomian(domain);
                        presenter.getSmsCodeLoginPreDomain(domain, getPhoneText(), getPasswordText());
                    }
                }).build().show();
            }
        });
    }

    private void inputCompanyDomain() {
        new InputDialog.Build(this)
                .setTitle(getResources().getString(R.string.set_company_domain))
                .setContent("")
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClickFromEdit(Dialog dialog, String content) {
                        super.onRightButtonClickFromEdit(dialog, content);
                        // The typed text is sent as it is: it is not trimmed, not cut at the first
                        // dot and not saved, unlike a domain picked from the list.
                        presenter.getSmsCodeLoginPreDomain(content, getPhoneText(), getPasswordText());
                    }
                }).build().show();
    }

    @Override
    public void gotoRegisterActivity() {
        Bundle bundle = new Bundle();
        // Called when the presenter finds the phone unregistered, so the register screen is opened
        // in its phone-prefilled form.
        bundle.putBoolean(KEY_REGISTER_SMS, true);
        ModuleUserUIManager.userViewTransferService.transferToRegsiterView(LoginActivity.this, bundle);
    }

    @Override
    public void showBraceletTipsDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog from the check is hidden before the prompt; it shows again
                // once the user agrees to connect.
                hideLoading();
                // Built once and reused, so repeated prompts do not stack dialogs.
                if (braceletTipsDialog == null) {
                    braceletTipsDialog = new TipsDialog.Build(LoginActivity.this)
                            .setCancelable(false)
                            .setSingleChoise(true)
                            .setContent(getResources().getString(R.string.dialog_bracelet_connect_tips))
                            .setDialogClickListener(new SimpleDialogClickListener() {
                                @Override
                                public void onRightButtonClick(Dialog dialog) {
                                    super.onRightButtonClick(dialog);
                                    showLoading();
                                    ToastUtils.showShortToastSafe(R.string.toast_connecting_bracelet);
                                    // The loading dialog stays up until
                                    // handleBraceletConnectSuccess either hides it or reruns the
                                    // user check.
                                    startBraceletService();
                                }
                            }).build();
                }
                braceletTipsDialog.show();
            }
        });
    }

    /**
     * A bracelet bound before is reconnected; otherwise a new one is configured.
     */
    private void startBraceletService() {
        Intent intent = new Intent();
        // The stored bound-bracelet flag chooses which service class is started by name.
        intent.setClassName(this, ModuleUserUIAppSpUtil.getInstanse().getBoundBracelet()
                ? CONNECT_OLD_BRACELET_SERVICE : CONFIG_NEW_BRACELET_SERVICE);
        startService(intent);
    }

    private void initSelectPhoneAreaCodeDialog() {
        if (selectPhoneAreaCodeDialog == null) {
            selectPhoneAreaCodeDialog = new SelectPhoneAreaCodeDialog.Build(LoginActivity.this)
                    .setDialogClickListener(new SelectDialogClickListener() {
                        @Override
                        public void onClickItem(int position, AreaCode areaCode) {
                            // Only the label is updated here; the dialog has already set
                            // currentArea.
                            tv_area_code.setText(areaCode.toString());
                        }
                    }).build();
        }
    }

    /**
     * With the bracelet's key present the user check runs again; otherwise only the loading ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBraceletConnectSuccess(BraceletConnectSuccessEvent event) {
        if (event.isSuccess()) {
            presenter.checkUser();
        } else {
            hideLoading();
        }
    }

    /**
     * The login finished (here or on the code screen): the main view is open, so this screen
     * closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginSuccess(LoginSuccessEvent event) {
        finish();
    }

    private String getPhoneText() {
        // Both getters trim, so surrounding spaces never reach the presenter, and an empty field
        // gives an empty string.
        return et_phone.getText().toString().trim();
    }

    private String getPasswordText() {
        return et_password.getText().toString().trim();
    }
}
