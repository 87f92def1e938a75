/*
 * Drives a password reset by phone number, SMS code and new password. The activity gathers the
 * inputs and passes them to ForgotPasswordPresenter, which calls back through IForgotPasswordView.
 * A code request can detour before the SMS is sent: it may ask for a company domain (a fixed
 * channel domain, a typed one or one picked from a list), or it may offer a bracelet connection.
 * The bracelet's result comes back as an EventBus event that re-runs the user check. A 60-second
 * countdown blocks re-sending after each successful send. EventBus registration in init is paired
 * with unregistration in destroy.
 */
package com.galvenia.moduleuserui.forgotpassword;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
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
 * The ARouter path lets other modules open this screen by path string without referencing the
 * class.
 */
@Route(path = "/user/forgotpassword")
public class ForgotPasswordActivity extends BaseTopbarActivity<ForgotPasswordPresenter> implements IForgotPasswordView {

    private TextView tv_get_code, tv_ok, tv_area_code;
    private EditText et_phone, et_code, et_password;
    /**
     * Each ll_line_* row focuses its own field when tapped. Each v_line_* underline is selected
     * only while its field has focus.
     */
    private View ll_area, ll_line_phone, ll_line_code, ll_line_pass, v_line_phone, v_line_code, v_line_pass;
    private ImageView iv_password_eye;
    private LoadingDialog loadingDialog;
    private SelectPhoneAreaCodeDialog selectPhoneAreaCodeDialog;
    /**
     * Created once in init, started by getCodeSuccess and cancelled in destroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Offers manual domain entry or the full domain list. It is used only when no channel domain
     * is configured.
     */
    private SelectInputDomainPopupWindow selectInputDomainPopupWindow;
    /**
     * Built on first use by initBraceletTipsDialog, then reused.
     */
    private TipsDialog braceletTipsDialog;

    @Override
    public int getContentViewId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    public void init() {
        KeyboardHideUtil.init(ForgotPasswordActivity.this);
        // Registration is needed for handleBraceletConnectSuccess to receive bracelet results;
        // destroy undoes it.
        EventBusUtil.register(this);
        ll_area = findViewById(R.id.ll_area);
        tv_area_code = findViewById(R.id.tv_area_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        v_line_phone = findViewById(R.id.v_line_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        v_line_code = findViewById(R.id.v_line_code);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_password_eye = (ImageView) findViewById(R.id.iv_password_eye);
        v_line_pass = findViewById(R.id.v_line_pass);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        ll_line_phone = findViewById(R.id.ll_line_phone);
        ll_line_code = findViewById(R.id.ll_line_code);
        ll_line_pass = findViewById(R.id.ll_line_pass);
        loadingDialog = new LoadingDialog(this);
        ll_area.setOnClickListener(onClickListener);

        // The label starts from the shared current area. Afterwards only the area dialog's
        // selection changes it.
        tv_area_code.setText(ModuleUserUIManager.currentArea.toString());
        // Runs for 60 s with 1 s ticks. onTick shows whole seconds left, e.g. l = 59400 ms gives
        // "(59)", and keeps the button disabled until onFinish re-enables it. Before the first
        // tick, the button stays clickable.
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
        // All three focus listeners only mirror focus onto the matching underline's selected
        // state.
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    v_line_phone.setSelected(true);
                } else {
                    v_line_phone.setSelected(false);
                }
            }
        });
        et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    v_line_code.setSelected(true);
                } else {
                    v_line_code.setSelected(false);
                }
            }
        });
        // Keeps the password field on the default typeface, whatever face its input type would
        // otherwise apply.
        et_password.setTypeface(Typeface.DEFAULT);
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    v_line_pass.setSelected(true);
                } else {
                    v_line_pass.setSelected(false);
                }
            }
        });
        tv_get_code.setOnClickListener(onClickListener);
        iv_password_eye.setOnClickListener(onClickListener);
        tv_ok.setOnClickListener(onClickListener);
        ll_line_phone.setOnClickListener(onClickListener);
        ll_line_code.setOnClickListener(onClickListener);
        ll_line_pass.setOnClickListener(onClickListener);
        // Unselected means masked. The toggle treats a selected eye as showing plain text.
        iv_password_eye.setSelected(false);
        tv_get_code.setEnabled(true);
        // Built once and anchored later by setCompanyDomain.
        selectInputDomainPopupWindow = new SelectInputDomainPopupWindow(this, new SelectInputDomainPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // 0: enter the company domain manually, 1: pick from all domains
                switch (id) {
                    case 0:
                        inputCompanyDomain();
                        break;
                    case 1:
                        presenter.showAllDomains();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds a non-cancelable, single-button dialog only once. Confirming shows loading and starts
     * a bracelet service. The outcome arrives in handleBraceletConnectSuccess, which either
     * re-runs the user check or clears the loading.
     */
    private void initBraceletTipsDialog() {
        if (braceletTipsDialog == null) {
            braceletTipsDialog = new TipsDialog.Build(this)
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .setContent(getResources().getString(R.string.dialog_bracelet_connect_tips))
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            showLoading();
                            ToastUtils.showShortToastSafe(R.string.toast_connecting_bracelet);
                            startBraceletService();
                        }
                    }).build();
        }
    }

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.forgot_password));
    }

    @Override
    protected void setPresenter() {
        presenter = new ForgotPasswordPresenter(this);
    }

    /**
     * One shared listener handles every clickable view. It dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.ll_area) {
                // The area picker opens only when the channel enables area codes; otherwise
                // tapping the row does nothing. The presenter applies the same flag when deciding
                // whether to send an area code.
                if (ChannelUtil.action_area_code) {
                    initSelectPhoneAreaCodeDialog();
                    selectPhoneAreaCodeDialog.show();

                }


            } else if (i == R.id.tv_get_code) {
                // Only the phone text is passed. The presenter reads the area from
                // ModuleUserUIManager.currentArea itself.
                presenter.getCode(getPhoneText());

            } else if (i == R.id.iv_password_eye) {
                // A selected eye means plain text. Each toggle swaps the transformation method and
                // re-places the caret at the trimmed text length.
                if (iv_password_eye.isSelected()) {
                    iv_password_eye.setSelected(false);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().trim().length());

                } else {
                    iv_password_eye.setSelected(true);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().trim().length());
                }


            } else if (i == R.id.tv_ok) {
                // The phone number is not sent here. Only the trimmed password and code reach the
                // presenter.
                presenter.changePass(getPasswordText(), getCodeText());

            } else if (i == R.id.ll_line_phone) {
                // Each row tap focuses its field and asks the window to keep the soft keyboard
                // visible.
                et_phone.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            } else if (i == R.id.ll_line_code) {
                et_code.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            } else if (i == R.id.ll_line_pass) {
                et_password.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            }
        }
    };


    /**
     * Created once. A picked area only rewrites the label text here.
     */
    private void initSelectPhoneAreaCodeDialog() {
        if (selectPhoneAreaCodeDialog == null) {
            selectPhoneAreaCodeDialog = new SelectPhoneAreaCodeDialog.Build(this)
                    .setDialogClickListener(new SelectDialogClickListener() {
                        @Override
                        public void onClickItem(int position, AreaCode areaCode) {
                            tv_area_code.setText(areaCode.toString());
                        }
                    }).build();
        }
    }

    /**
     * Unregisters from EventBus, then cancels the countdown so no tick updates the button after
     * teardown. It also dismisses the loading and area dialogs if they are showing.
     */
    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
        countDownTimer.cancel();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (selectPhoneAreaCodeDialog != null) {
            if (selectPhoneAreaCodeDialog.isShowing()) {
                selectPhoneAreaCodeDialog.dismiss();
            }
        }
    }

    /**
     * Posted to the UI thread, so presenter callbacks can call this from any thread. hideLoading
     * below works the same way.
     */
    @Override
    public void showLoading() {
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

    @Override
    public void getCodeSuccess() {
        ToastUtils.showShortToast(R.string.toast_verification_code_sended);
        // The first tick disables the code button for the next 60 seconds.
        countDownTimer.start();
    }

    @Override
    public void changeSuccess() {
        ToastUtils.showShortToast(R.string.toast_change_password_success);
        // Closes the screen once the reset succeeds.
        finish();
    }

    /**
     * Runs on the UI thread. It shows the list of domains. Picking one saves it to user
     * preferences and retries the code request with that domain.
     */
    @Override
    public void selectCompanyDoaminList(final List<UserDomainBean> domainBeanList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SelectAllDomainDialog.Build(ForgotPasswordActivity.this)
                        .setDatas(domainBeanList)
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // only the first label of the domain is used
                                String domain = domainBeanList.get(position).getDomain().split("[.]")[0];
                                NetworkUserSpUtil.getInstanse().setUserDomian(domain);
                                presenter.getCodeDomains(domain, getPhoneText());
                            }
                        }).build().show();
            }
        });
    }

    /**
     * When ChannelUtil.domain is non-empty, the code request is retried with it straight away.
     * Otherwise the domain popup is anchored to the R.id.main view on the UI thread.
     */
    @Override
    public void setCompanyDomain() {
        if (!ChannelUtil.domain.equals("")) {
            Applog.systemOut("----setCompanyDomain---定制版域--" + ChannelUtil.domain);
            presenter.getCodeDomains(ChannelUtil.domain, getPhoneText());

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectInputDomainPopupWindow.show(findViewById(R.id.main));
                }
            });
        }
    }

    /**
     * The dialog opens empty. The typed value goes to getCodeDomains as entered, without the
     * first-label split used by the list path.
     */
    private void inputCompanyDomain() {
        new InputDialog.Build(this)
                .setTitle(getResources().getString(R.string.set_company_domain))
                .setContent("")
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClickFromEdit(Dialog dialog, String value) {
                        super.onRightButtonClickFromEdit(dialog, value);
                        presenter.getCodeDomains(value, getPhoneText());
                    }
                }).build().show();
    }

    /**
     * The stored bound-bracelet flag picks the service. Already bound means
     * ConnectOldBraceletService; otherwise ConfigNewBraceletService.
     */
    @Override
    public void startBraceletService() {
        if (ModuleUserUIAppSpUtil.getInstanse().getBoundBracelet()) {
            startService(new Intent(ForgotPasswordActivity.this, ConnectOldBraceletService.class));
        } else {
            startService(new Intent(this, ConfigNewBraceletService.class));
        }
    }

    @Override
    public void showBraceletTipsDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading is cleared before the tips dialog appears. Confirming the dialog shows
                // it again.
                hideLoading();
                initBraceletTipsDialog();
                braceletTipsDialog.show();
            }
        });
    }

    /**
     * Priority 100 puts this handler ahead of lower-priority subscribers to the same event, and
     * the event is cancelled after handling, on the posting thread. On success the user check runs
     * again on the main thread through the same phone-info callback, so the code request resumes.
     * On failure only the loading started from the bracelet dialog is cleared.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.POSTING)
    public void handleBraceletConnectSuccess(BraceletConnectSuccessEvent event) {
        if (event.isSuccess()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.checkUser();
                }
            });
        }else{
            hideLoading();
        }
        EventBusUtil.cancel(event);
        Applog.systemOut("-----handleBraceletConnectSuccess----- " + event.isSuccess());
    }


    /**
     * All three getters return trimmed text, so leading or trailing spaces never reach the
     * presenter.
     */
    private String getPhoneText() {
        return et_phone.getText().toString().trim();
    }

    private String getPasswordText() {
        return et_password.getText().toString().trim();
    }

    private String getCodeText() {
        return et_code.getText().toString().trim();
    }

    /**
     * Extras passed when opening this screen are not read.
     */
    @Override
    public void handleBundle(Bundle bundle) {

    }
}
