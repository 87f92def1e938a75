/*
 * Accepts a call request from another app and turns it into an internal call event. onCreate runs
 * a chain of guards (channel flag, non-null intent, caller package on a fixed list, non-empty
 * action extra) and finishes the activity when any of them fails. If the notification service has
 * not started, it opens the splash screen and drops the request. Otherwise, for the call action,
 * it asks for microphone permission and then posts a CallEvent with the parsed number.
 */
package com.galvenia.mjt.view.others;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommon.utils.PhoneNumberUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.mjt.R;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.modulesip.event.CallEvent;
import com.tbruyelle.rxpermissions3.RxPermissions;

/**
 * 用于其他应用显式启动拨号页面
 */
public class TranslucentActivity extends AppCompatActivity {
    /**
     * Kept as a field so the permission callback, which runs after onCreate, can still read the
     * number extra.
     */
    private Intent intent;
    private static final String KEY_ACTION = "action";
    private static final String ACTION_CALL = "action_call";
    private static final String KEY_CALL_NUMBER = "call_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean action_otheruser = ChannelUtil.action_otheruser;
        if (!action_otheruser) {
            finish();
            return;
        }
        intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        //获取发送intent的应用包名  该名单是拨号  和联系人的名单
        String callingPkg = getCallingPackage();
        Applog.systemOut("------callingPkg---- " + callingPkg);
        // getCallingPackage is null when the activity was started without a result request, so
        // plain startActivity launches are rejected here.
        if (callingPkg == null) {
            finish();
            return;
        }
        // The empty branch lets listed callers continue; any other package ends the activity.
        if (callingPkg.equals("com.android.dialer")
                || callingPkg.equals("com.ewater.phonebook")
                || callingPkg.equals("com.android.contacts")
        ) {
        } else {
            finish();
            return;
        }
        String action = intent.getStringExtra(KEY_ACTION);
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }
        if (!NotificationService.isStarted) {
            //通知服务未启动，先打开启动页
            Intent intentSplash = new Intent(TranslucentActivity.this, SplashActivity.class);
            intentSplash.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK with the launcher category and MAIN action starts the splash screen as a
            // launcher start would.
            intentSplash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentSplash.setAction(Intent.ACTION_MAIN);
            startActivity(intentSplash);
            finish();
        } else {
            // Action values other than ACTION_CALL take no further step.
            if (action.equals(ACTION_CALL)) {
                //申请 录音权限
                PermissionsUtils.checkPermission(new RxPermissions(this), list -> {
                    String number = intent.getStringExtra(KEY_CALL_NUMBER);
                    if (!TextUtils.isEmpty(number)) {
                        // The raw extra goes through PhoneNumberUtil.parse before it is posted as
                        // the call target.
                        String num = PhoneNumberUtil.parse(number);
                        CallEvent.post(new CallEvent(num));
                        finish();
                    }
                }, null, list -> {
                    // On denial, a dialog about the missing permissions is shown along with a
                    // toast.
                    PermissionsUtils.showDialog(TranslucentActivity.this, list);
                    ToastUtils.showShortToast(getResources()
                            .getString(R.string.toast_recorder_no_permission_tips_call));
                }, new String[]{Manifest.permission.RECORD_AUDIO});
            }
        }
    }
}
