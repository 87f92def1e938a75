/*
 * Runs the app-lock gesture screen as a state machine kept in the int field type, which the launch
 * bundle or a new intent sets and each drawn pattern moves forward. Setting a pattern takes it
 * twice, once to enter and once to confirm. When ChannelUtil.allowErrorLogin is on, a full setup
 * goes on from the normal pattern to an error pattern and then a destroy pattern, and a pattern is
 * refused if it equals one of the others. Reset modes first verify an existing pattern and then
 * jump to the set step for that pattern, while check modes verify and report to
 * ModuleAppLockManager.appLockListener. Every wrong entry goes through checkError, which raises a
 * stored error count, and most outcomes clear the drawing after 500 ms through
 * mClearPatternRunnable.
 */
package com.galvenia.moduleapplock.gesture;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.moduleapplock.ModuleAppLockManager;
import com.galvenia.moduleapplock.R;
import com.galvenia.moduleapplock.sp.AppLockAppSpUtil;
import com.galvenia.moduleapplock.widget.LockPatternUtils;
import com.galvenia.moduleapplock.widget.LockPatternView;
import com.galvenia.moduleapplock.widget.LockPatternViewPattern;

import java.util.List;

/**
 * 手势密码界面
 */
@Route(path = "/applock/gesture/")
public class GestureActivity extends BaseTopbarActivity<GesturePresenter> implements IGestureView {
    /**
     * Bundle key read in handleBundle for the starting mode; a missing key yields -1 and closes
     * the screen.
     */
    public static final String KEY_TYPE = "type";
    //第一步进入，输入新密码
    public static final int TYPE_SET = 1;
    //进入，修改密码，先验证旧手势密码
    public static final int TYPE_RESET = 2;
    /**
     * Unlock check; back from this mode goes to the home screen instead of leaving the activity.
     */
    public static final int TYPE_CHECK = 3;
    /**
     * The private states from here on are set only inside the pattern listener, as the
     * confirmation or next step of a setup.
     */
    private static final int TYPE_SET_AGAIN = 4;
    private static final int TYPE_SET_ERROR = 7;
    private static final int TYPE_SET_ERROR_AGAIN = 8;
    public static final int TYPE_CLOSE_CHECK = 5;
    public static final int TYPE_MAIN_CHECK = 6;
    private static final int TYPE_SET_DESTROY = 9;
    private static final int TYPE_SET_DESTROY_AGAIN = 10;
    public static final int TYPE_RESET_ERROR = 11;
    public static final int TYPE_RESET_DESTROY = 12;
    private TextView tv_tips;
    private TextView tv_forgotpassword;
    private LockPatternView lockview;
    /**
     * Current mode, changed in place by the pattern listener as the user moves through the steps.
     */
    private int type;
    /**
     * password_1, password_2 and password_3 hold the pattern strings for the normal, error and
     * destroy steps; in a single reset the two not being changed are loaded from storage before
     * the duplicate check.
     */
    private String password_1;
    private String password_2;
    private String password_3;
    /**
     * True when started in a reset mode, so only one pattern is replaced and the screen finishes
     * after saving it instead of chaining to the next step.
     */
    private boolean singleReset = false;
    private TipsDialog forgotPasswordTipsDialog;
    /**
     * First entry of the step in progress, compared with the confirming entry.
     */
    private String currentPassword;
    private TipsDialog destroyTipsDialog;
    private LockPatternViewPattern lockPatternViewPattern;

    @Override
    public void handleBundle(Bundle bundle) {
        // finish() does not return, so the singleReset flag below is still computed for a missing
        // type.
        type = bundle.getInt(KEY_TYPE, -1);
        if (type == -1) {
            finish();
        }
        singleReset = false;
        // Each reset mode replaces just one pattern, which later makes the save branches finish
        // instead of moving on.
        if (type == TYPE_RESET || type == TYPE_RESET_ERROR || type == TYPE_RESET_DESTROY) {
            singleReset = true;
        }
    }

    @Override
    protected void initTopbarData() {
        if (type == TYPE_SET) {
            setTitleText(getResources().getString(R.string.toast_set_getsture_pasword));
            // When the channel forces a gesture, the back button is hidden on the first setup step
            // as well.
            if (ChannelUtil.forceGesture) {
                setBackButtonGone();
            }
        } else if (type == TYPE_RESET || type == TYPE_RESET_ERROR || type == TYPE_RESET_DESTROY) {
            setTitleText(getResources().getString(R.string.change_gesture_password));
        } else if (type == TYPE_CHECK || type == TYPE_CLOSE_CHECK || type == TYPE_MAIN_CHECK) {
            setTitleText(getResources().getString(R.string.check_gesture_password));
            // Check modes hide the back button; leaving is left to onBackPressed.
            setBackButtonGone();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_gesture;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Applog.systemOut("------onNewIntent---");
        // A reused instance gets its mode again from the new extras; without extras the old type
        // stays, and init rebuilds the listener either way.
        if (intent.getExtras() != null) {
            handleBundle(intent.getExtras());
        }
        initTopbarData();
        init();
    }

    @Override
    public void init() {
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        lockview = (LockPatternView) findViewById(R.id.lockview);
        tv_forgotpassword = (TextView) findViewById(R.id.tv_forgotpassword);
        tv_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once on first tap and reused afterwards.
                initForgotPasswordTipsDialog();
                forgotPasswordTipsDialog.show();
            }
        });
        lockPatternViewPattern = new LockPatternViewPattern(lockview);
        lockPatternViewPattern.setPatternListener(new LockPatternViewPattern.onPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // First entry of a set step: fewer than 4 cells is refused, so a 3-cell drawing
                // shows a toast, is cleared and leaves type unchanged.
                if (type == TYPE_SET || type == TYPE_SET_ERROR || type == TYPE_SET_DESTROY) {
                    if (pattern.size() < 4) {
                        ToastUtils.showShortToast(R.string.toast_gesture_password_short);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        return;
                    }
                    ToastUtils.showShortToast(R.string.toast_input_gesture_password_again);
                    tv_tips.setText(getResources().getString(R.string.toast_input_gesture_password_again));
                    // The first entry is stored in the slot for its step, and the state moves to
                    // the matching AGAIN state that waits for confirmation.
                    if (type == TYPE_SET_ERROR) {
                        type = TYPE_SET_ERROR_AGAIN;
                        password_2 = LockPatternUtils.patternToString(pattern);
                        currentPassword = password_2;
                    } else if (type == TYPE_SET_DESTROY) {
                        type = TYPE_SET_DESTROY_AGAIN;
                        password_3 = LockPatternUtils.patternToString(pattern);
                        currentPassword = password_3;
                    } else {
                        type = TYPE_SET_AGAIN;
                        password_1 = LockPatternUtils.patternToString(pattern);
                        currentPassword = password_1;
                    }
                    lockview.removeCallbacks(mClearPatternRunnable);
                    lockview.postDelayed(mClearPatternRunnable, 500);
                } else if (type == TYPE_SET_AGAIN || type == TYPE_SET_ERROR_AGAIN || type == TYPE_SET_DESTROY_AGAIN) {
                    // Confirming entry, converted the same way as the first entry so the two
                    // strings can be compared.
                    String pawword = LockPatternUtils.patternToString(pattern);
                    boolean isError = false;
                    // Despite its name, isError ends true when the confirmation is accepted and
                    // false when it is refused.
                    if (currentPassword.equals(pawword)) {
                        isError = true;
                        if (type == TYPE_SET_AGAIN) {
                            // In a single reset the other two patterns were not drawn in this
                            // session, so they are read from storage; when resetting the normal
                            // pattern, for example, the stored error and destroy patterns are
                            // compared.
                            if (singleReset) {
                                password_2 = AppLockAppSpUtil.getInstanse().getErrorApplockGesture();
                                password_3 = AppLockAppSpUtil.getInstanse().getDestroyApplockGesture();
                            }
                            // Refuses a pattern equal to another kind; in a full setup the later
                            // slots may still be null, and String.equals(null) returns false, so
                            // the check passes.
                            if (currentPassword.equals(password_2) || currentPassword.equals(password_3)) {
                                isError = false;
                                ToastUtils.showShortToast(R.string.toast_gesture_same);
                            } else {
                                isError = true;
                            }
                        } else if (type == TYPE_SET_ERROR_AGAIN) {
                            if (singleReset) {
                                password_1 = AppLockAppSpUtil.getInstanse().getApplockGesture();
                                password_3 = AppLockAppSpUtil.getInstanse().getDestroyApplockGesture();
                            }
                            if (currentPassword.equals(password_1) || currentPassword.equals(password_3)) {
                                isError = false;
                                ToastUtils.showShortToast(R.string.toast_gesture_same);
                            } else {
                                isError = true;
                            }
                        } else if (type == TYPE_SET_DESTROY_AGAIN) {
                            if (singleReset) {
                                password_1 = AppLockAppSpUtil.getInstanse().getApplockGesture();
                                password_2 = AppLockAppSpUtil.getInstanse().getErrorApplockGesture();
                            }
                            if (currentPassword.equals(password_1) || currentPassword.equals(password_2)) {
                                isError = false;
                                ToastUtils.showShortToast(R.string.toast_gesture_same);
                            } else {
                                isError = true;
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(R.string.toast_set_gesture_password_fail);
                    }
                    // Accepted: the pattern is saved, and what follows depends on the channel flag
                    // and on whether this is a single reset.
                    if (isError) {
                        ToastUtils.showShortToast(R.string.toast_set_gesture_password_success);
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        // With error login allowed, the three patterns are saved one after
                        // another; without it only the normal pattern is saved and the lock is
                        // enabled at once.
                        if (ChannelUtil.allowErrorLogin) {
                            if (type == TYPE_SET_AGAIN) {
                                LockPatternUtils.saveLockPattern(pattern);
                                // A full setup goes on to the error pattern step and resets the
                                // tips text for it.
                                if (!singleReset) {
                                    type = TYPE_SET_ERROR;
                                    tv_tips.setText(R.string.tips_set_error_gesture);
                                    lockview.removeCallbacks(mClearPatternRunnable);
                                    lockview.postDelayed(mClearPatternRunnable, 500);
                                } else {
                                    // A single reset also clears the stored error count before
                                    // closing.
                                    AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                                    finish();
                                }
                            } else if (type == TYPE_SET_ERROR_AGAIN) {
                                LockPatternUtils.saveErrorLockPattern(pattern);
                                if (!singleReset) {
                                    tv_tips.setText(R.string.tips_set_destroy_gesture);
                                    type = TYPE_SET_DESTROY;
                                    lockview.removeCallbacks(mClearPatternRunnable);
                                    lockview.postDelayed(mClearPatternRunnable, 500);
                                } else {
                                    AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                                    finish();
                                }
                            } else if (type == TYPE_SET_DESTROY_AGAIN) {
                                LockPatternUtils.saveDestroyLockPattern(pattern);
                                // Only a full setup enables the lock and reports success; a single
                                // reset just closes after saving the destroy pattern.
                                if (!singleReset) {
                                    AppLockAppSpUtil.getInstanse().setApplockGestureEnable(true);
                                    AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                                    ModuleAppLockManager.appLockListener.onSetPasswordSuccess(GestureActivity.this);
                                }
                                finish();
                            }
                        } else {
                            LockPatternUtils.saveLockPattern(pattern);
                            AppLockAppSpUtil.getInstanse().setApplockGestureEnable(true);
                            AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                            ModuleAppLockManager.appLockListener.onSetPasswordSuccess(GestureActivity.this);
                            finish();
                        }
                    } else {
                        // Refused: the state goes back to the first-entry state of the same step,
                        // so both drawings must be made again.
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        if (type == TYPE_SET_AGAIN) {
                            type = TYPE_SET;
                            tv_tips.setText(getResources().getString(R.string.toast_input_gesture_password));
                        } else if (type == TYPE_SET_ERROR_AGAIN) {
                            type = TYPE_SET_ERROR;
                            tv_tips.setText(R.string.tips_set_error_gesture);
                        } else if (type == TYPE_SET_DESTROY_AGAIN) {
                            type = TYPE_SET_DESTROY;
                            tv_tips.setText(R.string.tips_set_destroy_gesture);
                        }
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                    }
                } else if (type == TYPE_RESET) {
                    boolean result = false;
                    // Reset of the normal pattern: the old pattern must match before the state
                    // switches to TYPE_SET, and singleReset then ends the flow after that one
                    // pattern is saved.
                    if (LockPatternUtils.checkPattern(pattern)) {
                        //手势正确
                        result = true;
                    } else {
                        result = false;
                    }
                    if (result) {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        ToastUtils.showShortToast(R.string.toast_input_gesture_password_new);
                        tv_tips.setText(getResources().getString(R.string.toast_input_gesture_password_new));
                        type = TYPE_SET;
                        AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        // A wrong old pattern counts toward the stored error limit, the same as a
                        // failed unlock.
                        checkError();
                    }
                } else if (type == TYPE_RESET_ERROR) {
                    boolean result = false;
                    // Same flow as the normal reset, but checked against the stored error pattern
                    // and leading into the error setup step.
                    if (LockPatternUtils.checkErrorPattern(pattern)) {
                        //手势正确
                        result = true;
                    } else {
                        result = false;
                    }
                    if (result) {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        ToastUtils.showShortToast(R.string.toast_input_gesture_password_new);
                        tv_tips.setText(R.string.tips_set_error_gesture);
                        type = TYPE_SET_ERROR;
                        AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        checkError();
                    }
                } else if (type == TYPE_RESET_DESTROY) {
                    boolean result = false;
                    // Same flow again for the destroy pattern, leading into the destroy setup
                    // step.
                    if (LockPatternUtils.checkDestroyPattern(pattern)) {
                        //手势正确
                        result = true;
                    } else {
                        result = false;
                    }
                    if (result) {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        ToastUtils.showShortToast(R.string.toast_input_gesture_password_new);
                        tv_tips.setText(R.string.tips_set_destroy_gesture);
                        type = TYPE_SET_DESTROY;
                        AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        checkError();
                    }
                } else if (type == TYPE_CHECK || type == TYPE_MAIN_CHECK) {
                    // checkGesture returns 1 for the normal pattern, 2 for the error pattern, 3
                    // for the destroy pattern and -1 for no match; for 3 the screen stays open
                    // because the destroy dialog closes it.
                    int checkResult = checkGesture(pattern);
                    if (checkResult != -1) {
                        AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        if (checkResult == 3) {
                            lockview.removeCallbacks(mClearPatternRunnable);
                            lockview.postDelayed(mClearPatternRunnable, 500);
                        } else {
                            finish();
                        }
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        checkError();
                    }
                } else if (type == TYPE_CLOSE_CHECK) {
                    // Close check: the normal pattern must match, and then the lock is disabled
                    // and the stored gesture is set to an empty string.
                    if (LockPatternUtils.checkPattern(pattern)) {
                        AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        AppLockAppSpUtil.getInstanse().setApplockGestureEnable(false);
                        AppLockAppSpUtil.getInstanse().setApplockGesture("");
                        finish();
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        checkError();
                    }
                }
            }
        });
        lockview.setOnPatternListener(lockPatternViewPattern);
        lockview.setTactileFeedbackEnabled(true);
        // Starting tips and forgot-password link for the set, reset and check modes; the
        // reset-error and reset-destroy modes get neither here.
        if (type == TYPE_SET) {
            tv_tips.setText(getResources().getString(R.string.toast_input_gesture_password));
            tv_forgotpassword.setVisibility(View.GONE);
        } else if (type == TYPE_RESET) {
            tv_tips.setText(getResources().getString(R.string.input_old_gesture_password));
            tv_forgotpassword.setVisibility(View.VISIBLE);
        } else if (type == TYPE_CHECK || type == TYPE_CLOSE_CHECK || type == TYPE_MAIN_CHECK) {
            tv_tips.setText(getResources().getString(R.string.toast_input_gesture_password));
            tv_forgotpassword.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the drawing once the pattern has been shown; callers remove any pending copy before
     * posting, so at most one clear is pending at a time.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            if (lockview != null) {
                lockview.clearPattern();
            }
        }
    };

    /**
     * 验证手势
     *
     * @param pattern
     */
    private int checkGesture(List<LockPatternView.Cell> pattern) {
        // Patterns are tried in order: normal first, then error, then destroy, and the last two
        // only when allowErrorLogin is on. The listener's boolean is false for TYPE_CHECK and true
        // for TYPE_MAIN_CHECK.
        if (LockPatternUtils.checkPattern(pattern)) {
            if (type == TYPE_CHECK) {
                ModuleAppLockManager.appLockListener.onCheckPasswordSuccess(this, false);
            } else {
                ModuleAppLockManager.appLockListener.onCheckPasswordSuccess(this, true);
            }
            return 1;
        } else {
            if (ChannelUtil.allowErrorLogin) {
                if (LockPatternUtils.checkErrorPattern(pattern)) {
                    if (type == TYPE_CHECK) {
                        ModuleAppLockManager.appLockListener.onCheckErrorPasswordSuccess(this, false);
                    } else {
                        ModuleAppLockManager.appLockListener.onCheckErrorPasswordSuccess(this, true);
                    }
                    return 2;
                } else {
                    // A destroy match does not finish the screen; it shows the confirmation dialog
                    // and returns 3.
                    if (LockPatternUtils.checkDestroyPattern(pattern)) {
                        initDestroyTipsDialog();
                        destroyTipsDialog.show();
                        return 3;
                    }
                }
            }
            return -1;
        }
    }

    @Override
    protected void setPresenter() {
        presenter = new GesturePresenter(this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBackPressed() {
        // In an unlock check, back launches the home screen as a new task and leaves this activity
        // where it is.
        if (type == TYPE_CHECK) {
            final Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else if (type == TYPE_CLOSE_CHECK) {
            super.onBackPressed();
        } else {
            // A single reset leaves normally, a forced gesture ignores back, and otherwise failure
            // is reported only while still on the first normal-pattern step.
            if (singleReset) {
                super.onBackPressed();
                return;
            } else if (ChannelUtil.forceGesture) {
                return;
            } else {
                if (type == TYPE_SET || type == TYPE_SET_AGAIN) {
                    ModuleAppLockManager.appLockListener.onSetPasswordFail(this);
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * The count is kept in storage and survives the screen; the toast shows 5 minus the count, so
     * a count of 2 shows 3 left. From 5 onward each failure reports the maximum, since the count
     * is not reset here.
     */
    private void checkError() {
        int errorCount = AppLockAppSpUtil.getInstanse().getGestureErrorCount();
        errorCount = errorCount + 1;
        AppLockAppSpUtil.getInstanse().setGestureErrorCount(errorCount);
        ToastUtils.showShortToast(getResources().getString(R.string.toast_input_gesture_password_error_tips) + (5 - errorCount) + getResources().getString(R.string.toast_input_gesture_password_error_tips1));

        if (errorCount >= 5) {
            ModuleAppLockManager.appLockListener.onCheckPasswordErrorMax(this);
        }
    }

    private void initForgotPasswordTipsDialog() {
        if (forgotPasswordTipsDialog == null) {
            // The right button hands the forgot-password flow to appLockListener.
            forgotPasswordTipsDialog = new TipsDialog.Build(this)
                    .setContent(getResources().getString(R.string.dialog_content_forgot_gesture_password))
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            ModuleAppLockManager.appLockListener.onForgotPassword(GestureActivity.this);
                        }
                    }).build();
        }
    }

    private void initDestroyTipsDialog() {
        if (destroyTipsDialog == null) {
            // Confirming reports the destroy pattern and closes the screen; the dialog can be
            // cancelled, which leaves the screen open.
            destroyTipsDialog = new TipsDialog.Build(this)
                    .setContent(getResources().getString(R.string.dialog_content_destroy))
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            ModuleAppLockManager.appLockListener.oncheckDestroyPassowrdSuccess(GestureActivity.this);
                            finish();
                        }

                    }).setCancelable(true).build();
        }
    }
}
