/*
 * Registration screen that collects nickname, phone and password and hands them to
 * RegisterPresenter, which calls back through IRegisterView. Pressing OK either asks the user to
 * confirm the phone number and then requests an SMS code (when launched with KEY_ACTION true), or
 * passes the inputs to the presenter's pre-registration request. When the presenter asks for a
 * company domain, it comes from ChannelUtil.domain, a typed entry or a list the presenter loads,
 * and each path ends in getSmsCodeRegisterPreDomain. Bracelet pairing runs through a confirmation
 * dialog, a started service and a BraceletConnectSuccessEvent received on the event bus, which
 * stays registered from init until destroy.
 */
package com.galvenia.moduleuserui.register;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.InputDialog;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.bracelet.ConfigNewBraceletService;
import com.galvenia.moduleuserui.bracelet.ConnectOldBraceletService;
import com.galvenia.moduleuserui.bracelet.event.BraceletConnectSuccessEvent;
import com.galvenia.moduleuserui.dialog.AreaCode;
import com.galvenia.moduleuserui.dialog.SelectAllDomainDialog;
import com.galvenia.moduleuserui.dialog.SelectDialogClickListener;
import com.galvenia.moduleuserui.dialog.SelectInputDomainPopupWindow;
import com.galvenia.moduleuserui.dialog.SelectPhoneAreaCodeDialog;
import com.galvenia.moduleuserui.sp.ModuleUserUIAppSpUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册界面
 * 昵称 手机号 密码
 */
@Route(path = "/user/register")
public class RegisterActivity extends BaseTopbarActivity<RegisterPresenter> implements IRegisterView {

    /**
     * Bundle key read in handleBundle; when true the phone field is pre-filled and OK goes through
     * the confirmation dialog first.
     */
    public static final String KEY_ACTION = "key_sms";
    /**
     * Stays false when the bundle lacks the key, so OK then goes straight to
     * getSmsCodeRegisterPre.
     */
    private boolean isSmsCode = false;

    private View ll_area;
    private TextView tv_area_code;
    private EditText et_nickname;
    private View v_line_nickname;
    private EditText et_phone;
    private View v_line_phone;
    private EditText et_password;
    private ImageView iv_password_eye;
    private View v_line_pass;
    private TextView tv_ok;
    /**
     * Created in init and reused: showLoading and hideLoading toggle it, and destroy dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built lazily by initBraceletTipsDialog and reused on later shows.
     */
    private TipsDialog braceletTipsDialog;

    private View ll_line_phone;
    private View ll_line_pass;
    private View ll_line_nickname;

    private SelectPhoneAreaCodeDialog selectPhoneAreaCodeDialog;//选择地区码弹窗
    /**
     * Offers manual entry (type 0) or a loaded list (type 1) of company domains; built once in
     * init.
     */
    private SelectInputDomainPopupWindow selectInputDomainPopupWindow;

    @Override
    public void handleBundle(Bundle bundle) {
        isSmsCode = bundle.getBoolean(KEY_ACTION, false);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_register;
    }

    /**
     * isSmsCode must already hold the bundle value when this runs, since it decides whether the
     * phone is pre-filled.
     */
    @Override
    public void init() {
        ll_area = findViewById(R.id.ll_area);
        tv_area_code = findViewById(R.id.tv_area_code);
        et_nickname = findViewById(R.id.et_nickname);
        v_line_nickname = findViewById(R.id.v_line_nickname);
        et_phone = findViewById(R.id.et_phone);
        v_line_phone = findViewById(R.id.v_line_phone);
        et_password = findViewById(R.id.et_password);
        iv_password_eye = findViewById(R.id.iv_password_eye);
        v_line_pass = findViewById(R.id.v_line_pass);
        tv_ok = findViewById(R.id.tv_ok);
        ll_line_phone = findViewById(R.id.ll_line_phone);
        ll_line_pass = findViewById(R.id.ll_line_pass);
        ll_line_nickname = findViewById(R.id.ll_line_nickname);
        KeyboardHideUtil.init(this);
        // Paired with the unregister in destroy; handleBraceletConnectSuccess only receives events
        // while registered.
        EventBusUtil.register(this);
        loadingDialog = new LoadingDialog(this);
        ll_area.setOnClickListener(onClickListener);
        tv_area_code.setText(ModuleUserUIManager.currentArea.toString());
        iv_password_eye.setOnClickListener(onClickListener);
        // Unselected means the password is masked; the eye click handler flips this state and the
        // transformation together.
        iv_password_eye.setSelected(false);
        if (isSmsCode) {
            et_phone.setText(ModuleUserManager.phone);
        }
        tv_ok.setOnClickListener(onClickListener);
        ll_line_phone.setOnClickListener(onClickListener);
        ll_line_pass.setOnClickListener(onClickListener);
        ll_line_nickname.setOnClickListener(onClickListener);
        // Each field's underline view is selected while its field has focus, so the layout can
        // highlight the active row.
        et_nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v_line_nickname.setSelected(true);
                } else {
                    v_line_nickname.setSelected(false);
                }
            }
        });
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v_line_phone.setSelected(true);
                } else {
                    v_line_phone.setSelected(false);
                }
            }
        });
        // Sets the face explicitly so the password field does not use a different one picked for
        // its input type.
        et_password.setTypeface(Typeface.DEFAULT);
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v_line_pass.setSelected(true);
                } else {
                    v_line_pass.setSelected(false);
                }
            }
        });
        // Both choices continue registration: type 0 opens inputCompanyDomain, type 1 asks the
        // presenter for the domain list, which comes back through selectCompanyDoaminList; any
        // other value does nothing.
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
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.title_register));
    }

    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
        // Dismissing here keeps a still-visible loading dialog from outliving the finished
        // activity.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void setPresenter() {
        presenter = new RegisterPresenter(this);
    }

    /**
     * 确认手机号，确认后请求发送注册验证码
     */
    public void showTipsDialog() {
        // The content is a newline, '+', the current area code and the trimmed phone, so area code
        // 86 with phone 12345678 shows '+8612345678'.
        new TipsDialog.Build(this).setTitle(getResources().getString(R.string.dialog_content_sure_phone_code_1))
                .setContent(getResources().getString(R.string.dialog_content_sure_phone_code_2) + "\n+" + ModuleUserUIManager.currentArea.getCode() + getPhoneText())
                .setCancelable(false)
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClick(Dialog dialog) {
                        super.onRightButtonClick(dialog);
                        // The dialog cannot be cancelled, so only this right-button path requests
                        // the code.
                        presenter.getSmsCodeRegister();
                    }
                }).build().show();
    }

    @Override
    public void getCodeSuccess() {
        Bundle bundle = new Bundle();
        // Passes action=register to the code-entry screen; finish then removes this activity from
        // the back stack.
        bundle.putString("action", "register");
        ModuleUserUIManager.userViewTransferService.transferToCodeView(RegisterActivity.this, bundle);
        ToastUtils.showShortToast(R.string.toast_verification_code_sended);
        finish();
    }


    @Override
    public void showLoading() {
        // Switches to the UI thread because handleBraceletConnectSuccess can call hideLoading from
        // the thread that posted the event; runOnUiThread runs at once when already on it.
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
                // hide keeps the dialog for the next showLoading; only destroy dismisses it.
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void selectCompanyDoaminList(List<UserDomainBean> domainBeanList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SelectAllDomainDialog.Build(RegisterActivity.this).setDatas(domainBeanList).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Keeps the text before the first dot, so 'abc.example.com' becomes 'abc';
                        // a value with no dot is used whole. The prefix is saved as the user's
                        // domain before the request.
                        String domain = domainBeanList.get(position).getDomain().split("[.]")[0];
                        NetworkUserSpUtil.getInstanse().setUserDomian(domain);
                        presenter.getSmsCodeRegisterPreDomain(domain, getPhoneText(), getPasswordText(), getNicknameText());
                    }
                }).build().show();
            }
        });
    }

    @Override
    public void setCompanyDomain() {
        // A preset channel domain skips all user input; otherwise the chooser popup is shown,
        // anchored to the view with id main.
        if (!TextUtils.isEmpty(ChannelUtil.domain)) {
            Applog.systemOut("----setCompanyDomain---定制版域--" + ChannelUtil.domain);
            presenter.getSmsCodeRegisterPreDomain(ChannelUtil.domain, getPhoneText(), getPasswordText(), getNicknameText());
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectInputDomainPopupWindow.show(findViewById(R.id.main));
                }
            });
        }
    }

    private void inputCompanyDomain() {
        InputDialog dialog = new InputDialog.Build(this)
                .setTitle(getResources().getString(R.string.set_company_domain))
                .setContent("")
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClickFromEdit(Dialog dialog, String content) {
                        super.onRightButtonClickFromEdit(dialog, content);
                        // The typed text is sent as entered, without the first-dot trimming or the
                        // saving that the list path applies.
                        presenter.getSmsCodeRegisterPreDomain(content, getPhoneText(), getPasswordText(), getNicknameText());
                    }
                }).build();
        dialog.show();
    }


    @Override
    public void startBraceletService() {
        // A previously bound bracelet is reconnected by one service; otherwise the other service
        // configures a new one.
        if (ModuleUserUIAppSpUtil.getInstanse().getBoundBracelet()) {
            startService(new Intent(RegisterActivity.this, ConnectOldBraceletService.class));
        } else {
            startService(new Intent(RegisterActivity.this, ConfigNewBraceletService.class));
        }
    }

    @Override
    public void showBraceletTipsDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the spinner before the prompt appears; the prompt's confirm button shows
                // it again while the service connects.
                hideLoading();
                initBraceletTipsDialog();
                braceletTipsDialog.show();
            }
        });
    }

    /**
     * Created when the activity object is constructed, so it is already set when init attaches it
     * to views.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id; an id with no branch is ignored.
            int id = v.getId();
            if (id == R.id.ll_area) {
                // Area selection works only when the channel flag is on; otherwise the click does
                // nothing.
                if (ChannelUtil.action_area_code) {
                    //选择地区码
                    initSelectPhoneAreaCodeDialog();
                    selectPhoneAreaCodeDialog.show();
                }
            } else if (id == R.id.iv_password_eye) {
                if (iv_password_eye.isSelected()) {
                    //不可见
                    iv_password_eye.setSelected(false);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the trimmed text's length.
                    et_password.setSelection(et_password.getText().toString().trim().length());
                } else {
                    //可见
                    iv_password_eye.setSelected(true);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().trim().length());
                }
            } else if (id == R.id.tv_ok) {
                // The SMS flow confirms the phone first; the normal flow sends the trimmed phone,
                // password and nickname to the presenter.
                if (isSmsCode) {
                    showTipsDialog();
                } else {
                    presenter.getSmsCodeRegisterPre(getPhoneText(), getPasswordText(), getNicknameText());
                }
            } else if (id == R.id.ll_line_phone) {
                // Tapping a row focuses its field and requests that the soft keyboard be visible.
                et_phone.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else if (id == R.id.ll_line_pass) {
                et_password.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else if (id == R.id.ll_line_nickname) {
                et_nickname.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }

    };

    private void initBraceletTipsDialog() {
        // Built once; the dialog cannot be cancelled, so the confirm button is the way to start
        // pairing.
        if (braceletTipsDialog == null) {
            braceletTipsDialog = new TipsDialog.Build(this)
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .setContent(getResources().getString(R.string.dialog_bracelet_connect_tips))
                    .setDialogClickListener(new SimpleDialogClickListener() {

                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            // Loading is shown before the service starts; on a failed connection
                            // handleBraceletConnectSuccess hides it again.
                            showLoading();
                            ToastUtils.showShortToastSafe(R.string.toast_connecting_bracelet);
                            startBraceletService();
                        }
                    }).build();
        }
    }

    private void initSelectPhoneAreaCodeDialog() {
        if (selectPhoneAreaCodeDialog == null) {
            selectPhoneAreaCodeDialog = new SelectPhoneAreaCodeDialog.Build(RegisterActivity.this)
                    .setDialogClickListener(new SelectDialogClickListener() {
                        @Override
                        public void onClickItem(int position, AreaCode areaCode) {
                            // Only the label changes here; showTipsDialog reads the code from
                            // ModuleUserUIManager.currentArea, not from this view.
                            tv_area_code.setText(areaCode.toString());
                        }
                    }).build();
        }
    }

    /**
     * Priority 100 runs this ahead of lower-priority subscribers, on the posting thread. On success
     * registration continues with checkUser on the main thread; on failure only the loading dialog
     * is hidden.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.POSTING)
    public void handleBraceletConnectSuccess(BraceletConnectSuccessEvent event) {
        if (event.isSuccess()) {//连接成功
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.checkUser();
                }
            });
        } else {
            hideLoading();
        }
        // Asks the event-bus helper to cancel the event after handling; greenrobot EventBus
        // permits cancelling only in POSTING-mode subscribers, which this one is.
        EventBusUtil.cancel(event);
        Applog.systemOut("-----handleBraceletConnectSuccess----- " + event.isSuccess());
    }

    /**
     * All three getters trim, so surrounding spaces never reach the presenter, and an empty field
     * gives an empty string.
     */
    private String getPhoneText() {
        return et_phone.getText().toString().trim();
    }

    private String getPasswordText() {
        return et_password.getText().toString().trim();
    }

    private String getNicknameText() {
        return et_nickname.getText().toString().trim();
    }

}
