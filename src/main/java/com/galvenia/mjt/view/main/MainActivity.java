package com.galvenia.mjt.view.main;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.galvenia.filepicker.event.FilePickerItemEvent;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.imp.DoubleConsumer;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.sp.WzwSpUtil;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.utils.RomUtil;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.BoxLogoutEvent;
import com.galvenia.libraryeventbus.event.MsgNumUpdateEvent;
import com.galvenia.libraryeventbus.event.NtlsStatusEvent;
import com.galvenia.libraryeventbus.event.SBoxPCLoginEvent;
import com.galvenia.libraryeventbus.event.ShowNotificationEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.CheckVersionBean;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.ICheckUpdateCallback;
import com.galvenia.mjt.R;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.event.MessageClearEvent;
import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.mjt.shortcutbadger.ShortcutBadger;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.mjt.view.others.ShareActivity;
import com.galvenia.mjt.widget.DivideRadioGroup;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.event.ComputerLoginStatusChangeEvent;
import com.galvenia.moduleimui.event.NewFriendNumEvent;
import com.galvenia.moduleimui.utils.ContactsUtils;
import com.galvenia.moduleimui.utils.FilePickerPreviewUtil;
import com.galvenia.moduleimui.view.qrcode.PCLoginQRBean;
import com.galvenia.modulesip.event.CallChangeEvent;
import com.galvenia.modulesip.event.CallMissedNumEvent;
import com.galvenia.modulesip.sp.SipUserSpUtil;
import com.galvenia.modulesipui.ModuleSipUIManager;
import com.galvenia.modulesms.bean.event.SmsNumUpdateEvent;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.sp.ModuleUserAppSpUtils;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.keeplivesettings.JumpUtils;
import com.galvenia.moduleuserui.versioncheck.DownLoadApkDialog;
import com.galvenia.moduleuserui.versioncheck.VersionCheckTipsDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/main/")
public class MainActivity extends BasePresenterActivity<MainPresenter> implements IMainView {

    static final String TAG = "MainActivity";
    public static final String KEY_TO_RECREATE = "key_to_recreate";
    public static final String KEY_TO_CHAT = "key_to_chat";
    public static final String KEY_CHANGED_MESSAGEFRAGMENT = "key_change_messagefragment";
    public static final String KEY_FROM_NOTIFICATION_SIP_MISS = "key_from_notification";

    private static final String TAG_MESSAGE = "message";
    private static final String TAG_FRIEND = "friend";
    private static final String TAG_DIALER = "dialer";
    private static final String TAG_ME = "me";
    private static final String TAG_SMS = "sms";
    private static final String TAG_WORKBENCH = "workbench";
    private static final String AUTO_UPDATE_LIST = "AUTO_UPDATE_LIST";

    private Fragment contactsFragment, messageFragment, dialerFragment, mineFragment, smsFragment, workbenchFragment;

    private Fragment mLastFragment;

    private DivideRadioGroup mMainTabRadioGroup;
    private TextView mMsgUnReadTv;
    private TextView mSmsUnReadTv;
    private TextView mFriendUnReadTv;
    private TextView mCallMissedTv;
    private int mMsgUnReadNum = 0;
    private int mSmsUnReadNum = 0;
    private int mCallMissedNum = 0;
    private int mFriendUnReadNum = 0;
    private boolean companyNeedUpdate = false;

    private View main_tab_dial_frame, main_tab_sms_frame,main_tab_workbench_frame;

    private Intent notificationIntent;

    private TipsDialog errorPasswordTipsDialog;
    private TipsDialog otherLoginTipsDialog;
    private TipsDialog loginErrorTipsDialog;
    private TipsDialog keyDeleteTipsDialog;
    private TipsDialog TFCardErrorTipsDialog;
    private TipsDialog selfDestructTipsDialog;
    private TipsDialog userDisableTipsDialog;
    private boolean isFirstRun = true;
    private int REQUEST_UNKNOWN_APP_SOURCES = 1;

    private boolean isMemoryReset = false;

    private TipsDialog settingAppLockDialog;

    private CheckVersionBean checkVersionBean;

    private void clickLogout() {
        Applog.systemOut("-----clickLogout---");
        Applog.info("-----clickLogout---");
        ModuleUserUIManager.userViewTransferService.transferToLoginView(this);
        finish();
    }

    private void initErrorPasswordTipsDialog() {
        if (errorPasswordTipsDialog == null) {
            errorPasswordTipsDialog = new TipsDialog.Build(this)
                    .setContent(getResources().getString(R.string.dialog_content_gesture_password_error_more))
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            clickLogout();
                        }
                    }).build();
        }
    }

    private void initOtherLoginTipsDialog() {
        if (otherLoginTipsDialog == null) {
            otherLoginTipsDialog = new TipsDialog.Build(this)
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            clickLogout();
                        }
                    })
                    .setContent(getResources().getString(R.string.dialog_content_other_login))
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .build();
        }
    }

    private void initUserDisableTipsDialog() {
        if (userDisableTipsDialog == null) {
            userDisableTipsDialog = new TipsDialog.Build(this)
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            clickLogout();
                        }
                    })
                    .setContent(getResources().getString(R.string.account_disable_exit_app))
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .build();
        }
    }

    private void initLoginErrorTipsDialog() {
        if (loginErrorTipsDialog == null) {
            loginErrorTipsDialog = new TipsDialog.Build(this)
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            clickLogout();
                        }
                    })
                    .setContent(getResources().getString(R.string.dialog_content_data_error))
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .build();
        }
    }

    private void initKeyDeleteTipsdialog() {
        if (keyDeleteTipsDialog == null) {
            keyDeleteTipsDialog = new TipsDialog.Build(this)
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            clickLogout();
                        }
                    })
                    .setContent(getResources().getString(R.string.key_deleted_exit_app))
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .build();
        }
    }

    private void initTFCardErrorTipsdialog() {
        if (TFCardErrorTipsDialog == null) {
            TFCardErrorTipsDialog = new TipsDialog.Build(this)
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            clickLogout();
                        }
                    })
                    .setContent(getResources().getString(R.string.toast_TF_fail))
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .build();
        }
    }

    private void initSelfDestructTipsDialog() {
        if (selfDestructTipsDialog == null) {
            selfDestructTipsDialog = new TipsDialog.Build(this)
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            Uri packageURI = Uri.parse("package:com.galvenia.mjt");
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                            startActivity(uninstallIntent);
                            finish();
                        }
                    })
                    .setContent(getResources().getString(R.string.tips_self_distruct))
                    .setCancelable(false)
                    .setSingleChoise(true)
                    .build();
        }
    }

    private void initSettingAppLockDialog() {
        if (settingAppLockDialog == null) {
            settingAppLockDialog = new TipsDialog.Build(this)
                    .setCancelable(false)
                    .setContent(getResources().getString(R.string.dialog_applock_settings))
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onLeftButtonClick(Dialog dialog) {
                            super.onLeftButtonClick(dialog);
                        }

                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            try {
                                Intent intent = new Intent("com.galvenia.olymsanbox.applocksetup");
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    })
                    .build();
        }
    }

    @Override
    protected void setPresenter() {
        this.presenter = new MainPresenter(this);
    }

    @Override
    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        super.handleSavedInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            isMemoryReset = false;
            Applog.info("------savedInstanceState--null---");
        } else {
            isMemoryReset = true;
            Applog.info("------savedInstanceState--!null--- ");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShowNotificationEvent.post(new ShowNotificationEvent(2));
        ShowNotificationEvent.post(new ShowNotificationEvent(9));
        Applog.systemOut("---onNewIntent----- " + intent);
        Applog.info("---onNewIntent----- " + intent);
        if (intent.getBooleanExtra(KEY_TO_RECREATE, false)) {
            intent.putExtra(KEY_TO_RECREATE, false);
            recreate();
            return;
        }
        if (handleAllLogout(intent)) return;
        if (intent.getBooleanExtra(KEY_TO_CHAT, false)) {
            ModuleIMUIManager.imViewTransferService.transferToChatView(this,
                    intent.getStringExtra("key_user_id"),
                    intent.getStringExtra("key_user_domain"),
                    intent.getStringExtra("key_message_packet_id"));
            mMainTabRadioGroup.check(R.id.main_tab_message);
        } else if (intent.getBooleanExtra(KEY_CHANGED_MESSAGEFRAGMENT, false)) {
            mMainTabRadioGroup.check(R.id.main_tab_message);
        } else if (intent.getBooleanExtra(KEY_FROM_NOTIFICATION_SIP_MISS, false)) {
            mMainTabRadioGroup.check(R.id.main_tab_dial);
        }
    }

    @Override
    public void init() {
        CrashReport.setUserId(ModuleUserManager.loginUser != null ? ModuleUserManager.loginUser.getTelephone() : "unknow");
        StatusBarUtil.setStatusBar(this);
        AppManager.startFromMain(b -> startFromMainNext(b));
    }

    private void startFromMainNext(Boolean b) {
        if (b || UserSpUtil.getInstanse().getLogout()) {
            initView();
            EventBusUtil.register(this);
            checkMJTUpdate();
        } else {
            logoutAccount();
            clickLogout();
            return;
        }

        if (ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null) {
            FriendDao.getInstance().deleteSelf(ModuleIMManager.imUserConfig.loginUser.getUserId(), 8);
            FriendDao.getInstance().deleteSelf(ModuleIMManager.imUserConfig.loginUser.getUserId(), getString(R.string.file_transfer));
        }
    }

    public void initView() {

        if (!TextUtils.isEmpty(FullAppSpUtil.getInstanse().getGoogleToken())) {
            Applog.systemOut("---------uploadPushToken----- ");
            LibraryNetworkManager.networkService.uploadPushToken(FullAppSpUtil.getInstanse().getGoogleToken());
        }

        mMainTabRadioGroup = findViewById(R.id.main_tab_radio_group);
        mCallMissedTv = findViewById(R.id.main_tab_call_tv);
        mFriendUnReadTv = findViewById(R.id.main_tab_friend_tv);
        mMsgUnReadTv = findViewById(R.id.main_tab_one_tv);
        mSmsUnReadTv = findViewById(R.id.main_tab_sms_tv);
        main_tab_dial_frame = findViewById(R.id.main_tab_dial_frame);
        main_tab_sms_frame = findViewById(R.id.main_tab_sms_frame);
        main_tab_workbench_frame = findViewById(R.id.main_tab_workbench_frame);

        int smallDpi = AutoUtils.getPercentHeightSizeBigger(28);
        mMsgUnReadTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallDpi);

        if (ChannelUtil.action_sms) {
            main_tab_sms_frame.setVisibility(View.VISIBLE);
        } else {
            main_tab_sms_frame.setVisibility(View.GONE);
        }

        mMainTabRadioGroup.setOnCheckedChangeListener(mTabRadioGroupChangeListener);

        startNotificationService();
        initPage();
        initMsgUnReadTips();

        if (ShareActivity.shareIntent != null) {
            Intent intent = ShareActivity.shareIntent;
            intent.setAction("");
            intent.setComponent(new ComponentName(this, ShareActivity.class));
            startActivity(intent);
        }

        appSetting();
        requestAppLockSetingDialog();
        requestAppPermissions();
        if (RomUtil.isOppo()) {
            HeytapPushManager.requestNotificationPermission();
        }
    }

    private void appSetting() {
        // 一次升级只提示一次设置
        try {
            // 获取之前使用的版本号
            String oldVersion = FullAppSpUtil.getInstanse().getAppVersion();
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Applog.print(TAG + ":appSetting version:" + oldVersion + "  info.version:" + info.versionName);
            if ("".equals(oldVersion) || (info != null && info.versionName.compareToIgnoreCase(oldVersion) > 0)) {
                Applog.print(TAG + ":appSetting  show auto boot dialog");
                // 更新版本号信息
                FullAppSpUtil.getInstanse().setAppVersion(info.versionName);
                ModuleUserUIManager.userViewTransferService.transferToKeepLiveSettingsView(this);
            }
        } catch (Exception e) {
            Applog.print(TAG + ":appSetting error msg:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void WakeUpGesture() {
        if (isFirstRun) {
            isFirstRun = false;
            new Handler().postDelayed(() -> {
                FunctionServiceManager.sBoxFunctionService.sboxMainViewLoaded();
            }, 500);
        }
    }

    private void storageGranted() {
        boolean firstLauncher = WzwSpUtil.getInstanse().isFirstLauncher();
        Applog.systemOut(TAG + " firstLauncher: " + firstLauncher);
        Applog.info(TAG + " firstLauncher: " + firstLauncher);
        if (firstLauncher) {
            WzwSpUtil.getInstanse().setFirstLauncher(false);
            boolean deleteFiles = FileUtils.deleteDir(AppDirUtils.getAppFilePath(this));
            Applog.systemOut(TAG + " deleteFiles: " + deleteFiles);
            Applog.info(TAG + " deleteFiles: " + deleteFiles);
            boolean deleteLogs = deleteLogs();
            Applog.init(Applog.config);
            Applog.systemOut(TAG + " deleteLogs: " + deleteLogs);
            Applog.info(TAG + " deleteLogs: " + deleteLogs);

            File downloadsFile = new File(AppDirUtils.getAppDownloadFilesPath(this));
            if (downloadsFile.exists()) {
                boolean deleteDownloads = FileUtils.deleteDir(downloadsFile);
                Applog.systemOut(TAG + " delete downloadsFile: " + deleteDownloads);
                Applog.info(TAG + " delete downloadsFile: " + deleteDownloads);
            }
        }
    }

    /**
     * 删除log日志文件
     */
    private boolean deleteLogs() {
        String logPath = AppDirUtils.getAppLogsPath(this);
        long logSize = FileUtils.getDirLength(logPath);
        Applog.systemOut(TAG + "logSize:" + logSize);
        Applog.info(TAG + "logSize:" + logSize);
        if (logSize > 1024 * 1024 * 50) {
            return FileUtils.deleteDir(logPath);
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        Applog.systemOut(TAG + "----onResume---- " + intent);
        Applog.info(TAG + "----onResume---- " + intent);
        if (handleAllLogout(intent)) return;
        if (mLastFragment != null) {
            if (mLastFragment == dialerFragment)
                dialerFragment.setUserVisibleHint(true);
        }
        if (!ModuleUserManager.isHasLoginedUser()) return;
        MessageClearEvent.post(new MessageClearEvent());
    }

    @Override
    public void onBackPressed() {
        Applog.systemOut("------onBackPressed-----");
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public void destroy() {
        try {
            unbindService(notificationServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusUtil.unregister(this);
        EventBusUtil.removeAllStickyEvents();
    }

    private void initPage() {
        Applog.systemOut("-----initPage------- " + isMemoryReset);
        Applog.info("-----initPage------- " + isMemoryReset);
        if (!isMemoryReset) {
            messageFragment = ModuleIMUIManager.imViewTransferService.getMessageFragment();
            contactsFragment = ModuleIMUIManager.imViewTransferService.getContactsFragment();
            dialerFragment = ModuleSipUIManager.sipViewTransferService.getSipFragment();
            mineFragment = ModuleUserUIManager.userViewTransferService.getMineFragment();

            if (ChannelUtil.action_sms)
                smsFragment = ModuleSmsUIManager.smsViewTransferService.getSmsFragment();
            mMainTabRadioGroup.check(R.id.main_tab_dial);
        } else {
            messageFragment = getSupportFragmentManager().findFragmentByTag(TAG_MESSAGE);
            contactsFragment = getSupportFragmentManager().findFragmentByTag(TAG_FRIEND);
            dialerFragment = getSupportFragmentManager().findFragmentByTag(TAG_DIALER);
            mineFragment = getSupportFragmentManager().findFragmentByTag(TAG_ME);
            if (ChannelUtil.action_sms)
                smsFragment = getSupportFragmentManager().findFragmentByTag(TAG_SMS);
        }
    }

    private void initWorkbenchFragment() {
        if(workbenchFragment == null) {
            workbenchFragment = FunctionServiceManager.sBoxFunctionService.getHomeFragment();
        }
    }

    private void fragmentChange(Fragment addFragment, String tag) {
        Applog.info("-----fragmentChange-----" + tag);
        Applog.systemOut("-----fragmentChange-----" + tag);
        Applog.systemOut("-----fragmentChange addFragment-----" + addFragment);
        Applog.systemOut("-----fragmentChange mLastFragment-----" + mLastFragment);
        if (mLastFragment == addFragment) return;
        if (addFragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mLastFragment != null && mLastFragment != addFragment) {
            transaction.hide(mLastFragment);
        }
        if (!addFragment.isAdded()) {
            Applog.info("-----fragmentChange-----add---");
            Applog.systemOut("-----fragmentChange-----add---");
            transaction.add(R.id.main_fragment_content, addFragment, tag);
        } else {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                transaction.hide(fragment);
            }
            Applog.info("-----fragmentChange-----show---");
            Applog.systemOut("-----fragmentChange-----show---");
            transaction.show(addFragment);
        }
        mLastFragment = addFragment;
        transaction.commitNowAllowingStateLoss();
    }

    private void startNotificationService() {
        if (notificationIntent == null) {
            Applog.systemOut("----startNotificationService-----");
            notificationIntent = new Intent(MainActivity.this, NotificationService.class);
            startService(notificationIntent);
            bindService(notificationIntent, notificationServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private void stopNotificationService() {
        if (notificationIntent != null) {
            Applog.systemOut("----stopNotificationService-----");
            Applog.info("----stopNotificationService-----");
            stopService(notificationIntent);
            notificationIntent = null;
        }
    }

    private ServiceConnection notificationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * bottom radio group initListener.
     */
    private DivideRadioGroup.OnCheckedChangeListener mTabRadioGroupChangeListener = new DivideRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(DivideRadioGroup divideRadioGroup, int resId) {
            if (resId == R.id.main_tab_message) {
                if (messageFragment == null)
                    messageFragment = ModuleIMUIManager.imViewTransferService.getMessageFragment();
                fragmentChange(messageFragment, TAG_MESSAGE);
                ModuleMtaManager.msgMethodImpl.clickMiliao();
            } else if (resId == R.id.main_tab_contacts) {
                if (contactsFragment == null)
                    contactsFragment = ModuleIMUIManager.imViewTransferService.getContactsFragment();
                fragmentChange(contactsFragment, TAG_FRIEND);
                ModuleMtaManager.contactEmptyMethodImpl.clickContact();
            } else if (resId == R.id.main_tab_dial) {
                if (dialerFragment == null)
                    dialerFragment = ModuleSipUIManager.sipViewTransferService.getSipFragment();
                fragmentChange(dialerFragment, TAG_DIALER);
                ModuleMtaManager.sipEmptyMethodImpl.clickMihua();
            } else if (resId == R.id.main_tab_mine) {
                if (mineFragment == null)
                    mineFragment = ModuleUserUIManager.userViewTransferService.getMineFragment();
                fragmentChange(mineFragment, TAG_ME);
                ModuleMtaManager.mineEmptyMethodImpl.clickMine();
            } else if (resId == R.id.main_tab_sms) {
                if (smsFragment == null)
                    smsFragment = ModuleSmsUIManager.smsViewTransferService.getSmsFragment();
                fragmentChange(smsFragment, TAG_SMS);
            } else if (resId == R.id.main_tab_workbench) {
                initWorkbenchFragment();
                fragmentChange(workbenchFragment, TAG_WORKBENCH);
                ModuleMtaManager.workbenchEmptyMethodImpl.clickWorkBench();
            }
        }
    };

    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    private boolean isHandleAllLogout = false;

    private boolean handleAllLogout(Intent intent) {
        Applog.systemOut(TAG + "---isHandleAllLogout----- " + isHandleAllLogout + " intent " + intent);
        Applog.info(TAG + "---isHandleAllLogout----- " + isHandleAllLogout + " intent " + intent);
        if (isHandleAllLogout) return true;

        if (intent.getBooleanExtra("key_error_logout_restore", false)) {
            isHandleAllLogout = true;
            Applog.systemOut("------handleAllLogout---KEY_ERROR_LOGOUT_RESTORE--");
            Applog.info("------handleAllLogout---KEY_ERROR_LOGOUT_RESTORE--");
            logoutAccountAllowErrorLogin();
            intent.putExtra("key_error_logout_restore", false);
            recreate();
            return true;
        } else if (intent.getBooleanExtra("key_error_gesture_password_success", false)) {
            isHandleAllLogout = true;
            Applog.systemOut("------handleAllLogout---KEY_ERROR_GESTURE_PASSWORD_SUCCESS--");
            Applog.info("------handleAllLogout---KEY_ERROR_GESTURE_PASSWORD_SUCCESS--");
            logoutAccountAllowErrorLogin();
            intent.putExtra("key_error_gesture_password_success", false);
            recreate();
            return true;
        } else if (intent.getBooleanExtra("key_normal_logout", false)) {
            isHandleAllLogout = true;
            Applog.systemOut("------handleAllLogout---KEY_NOMAL_LOGOUT--");
            Applog.info("------handleAllLogout---KEY_NOMAL_LOGOUT--");
            logoutAccount();
            clickLogout();
            return true;
        } else if (intent.getBooleanExtra("key_gesture_password_error_max", false)) {
            Applog.systemOut("------handleAllLogout---KEY_GESTURE_PASSWORD_ERROR_MAX--");
            Applog.info("------handleAllLogout---KEY_GESTURE_PASSWORD_ERROR_MAX--");
            isHandleAllLogout = true;
            logoutAccount();
            initErrorPasswordTipsDialog();
            errorPasswordTipsDialog.show();
            return true;
        } else if (intent.getBooleanExtra("key_token_null", false)) {
            Applog.systemOut("------handleAllLogout---KEY_TOKEN_NULL--");
            Applog.info("------handleAllLogout---KEY_TOKEN_NULL--");
            isHandleAllLogout = true;
            logoutAccount(false);
            initOtherLoginTipsDialog();
            otherLoginTipsDialog.show();
            return true;
        }else if (intent.getBooleanExtra("key_account_disabled", false)) {
            Applog.systemOut("------handleAllLogout---KEY_ACCOUNT_DISABLED--");
            Applog.info("------handleAllLogout---KEY_ACCOUNT_DISABLED--");
            isHandleAllLogout = true;
            logoutAccount();
            initUserDisableTipsDialog();
            userDisableTipsDialog.show();
            return true;
        }else if (intent.getBooleanExtra("key_login_error", false)) {
            Applog.systemOut("------handleAllLogout---KEY_LOGIN_ERROR--");
            Applog.info("------handleAllLogout---KEY_LOGIN_ERROR--");
            isHandleAllLogout = true;
            logoutAccount();
            initLoginErrorTipsDialog();
            loginErrorTipsDialog.show();
            return true;
        } else if (intent.getBooleanExtra("key_key_delete", false)) {
            Applog.systemOut("------handleAllLogout---KEY_KEY_DELETE--");
            Applog.info("------handleAllLogout---KEY_KEY_DELETE--");
            isHandleAllLogout = true;
            logoutAccount();
            initKeyDeleteTipsdialog();
            keyDeleteTipsDialog.show();
            return true;
        } else if (intent.getBooleanExtra("key_tfcard_error", false)) {
            Applog.systemOut("------handleAllLogout---KEY_TFCARD_ERROR--");
            Applog.info("------handleAllLogout---KEY_TFCARD_ERROR--");
            isHandleAllLogout = true;
            logoutAccount();
            initTFCardErrorTipsdialog();
            TFCardErrorTipsDialog.show();
            return true;
        } else if (intent.getBooleanExtra("key_self_destruct", false)) {
            Applog.systemOut("------handleAllLogout---KEY_SELF_DESTRUCT--");
            Applog.info("------handleAllLogout---KEY_SELF_DESTRUCT--");
            isHandleAllLogout = true;
            logoutAccount();
            initSelfDestructTipsDialog();
            selfDestructTipsDialog.show();
            return true;
        } else if (intent.getBooleanExtra("key_clear_data", false)) {
            Applog.systemOut("------handleAllLogout---KEY_CLEAR_DATA--");
            Applog.info("------handleAllLogout---KEY_CLEAR_DATA--");
            stopNotificationService();
            AppManager.logout();
            clickLogout();
            return true;
        }
        Applog.systemOut(TAG + " handleAllLogout end");
        Applog.info(TAG + " handleAllLogout end");
        return false;
    }

    private void logoutAccount() {
        logoutAccount(false);
    }

    private void logoutAccount(boolean cancelNotification) {
        stopNotificationService();
        AppManager.logout();
    }

    private void logoutAccountAllowErrorLogin() {
        stopNotificationService();
        AppManager.logoutAllowErrorLogin();
    }

    private void checkMJTUpdate() {
        long detal = 1000 * (60 * 60 * 24 * 1); //一天
        if (DateUtil.getRealTime() - ModuleUserAppSpUtils.getInstanse().getVersionCheckData() < detal) return;
        LibraryNetworkManager.networkService.checkUpdate(new ICheckUpdateCallback() {

            @Override
            public void onShouldUpdate(boolean shouldUpdate, CheckVersionBean checkVersionBean) { //shouldUpdate是否更新，checkVersionBean返回结果
                MainActivity.this.checkVersionBean = checkVersionBean;
                if (shouldUpdate)
                    new VersionCheckTipsDialog.Build(MainActivity.this)
                            .setVersionName(checkVersionBean.getName())
                            .setCancelable(!checkVersionBean.getMustupdate().equals("1"))
                            .setContent(checkVersionBean.getResultDesc())
                            .setDialogClickListener(new SimpleDialogClickListener() {
                                @Override
                                public void onLeftButtonClick(Dialog dialog) {
                                    super.onLeftButtonClick(dialog);
                                    ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(System.currentTimeMillis());
                                }

                                @Override
                                public void onRightButtonClick(Dialog dialog) {
                                    super.onRightButtonClick(dialog);
                                    //安装未知来源权限
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                                        Applog.systemOut(TAG + " onShouldUpdate hasInstallPermission:" + hasInstallPermission);
                                        Applog.info(TAG + " onShouldUpdate hasInstallPermission:" + hasInstallPermission);
                                        if (!hasInstallPermission) {
                                            Uri packageURI = Uri.parse("package:" + getPackageName());
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                            startActivityForResult(intent, REQUEST_UNKNOWN_APP_SOURCES);
                                        } else {
                                            downLoadApk(checkVersionBean);
                                        }
                                    } else {
                                        downLoadApk(checkVersionBean);
                                    }
                                }
                            })
                            .build()
                            .show();
            }

            @Override
            public void onNetworkError(Exception e) { //网络请求错误，一般提示：请求升级服务器失败（不需要写）
            }
        });
    }

    private void checkWZWUpdate() {
        long detal = 1000 * (60 * 60 * 24 * 1); //一天
        if (DateUtil.getRealTime() - ModuleUserAppSpUtils.getInstanse().getVersionCheckData() < detal) return;
        FunctionServiceManager.sBoxFunctionService.checkUpdate(new WzwUpdateCallback(this));
    }

    private void downLoadApk(CheckVersionBean checkVersionBean) {
        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(System.currentTimeMillis());
        new DownLoadApkDialog.Build(this)
                .setUrl(checkVersionBean.getUrl())
                .build()
                .show();
    }


    private void requestAppPermissions() {
        List<String> permissionsList = new ArrayList<String>() {{
            add(Manifest.permission.READ_EXTERNAL_STORAGE);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            add(Manifest.permission.READ_CONTACTS);
            add(Manifest.permission.READ_PHONE_STATE);
            add(Manifest.permission.RECORD_AUDIO);
        }};
        if (ChannelUtil.action_sms) {
            permissionsList.add(Manifest.permission.READ_SMS);
            permissionsList.add(Manifest.permission.RECEIVE_SMS);
        }

        //没有权限的
        List<String> mPermissionList = new ArrayList<>();
        //有权限的
        List<String> mGrantedPermissionList = new ArrayList<>();
        for (String permisson : permissionsList) {
            if (ContextCompat.checkSelfPermission(this, permisson) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permisson);
            } else {
                mGrantedPermissionList.add(permisson);
            }
        }

        String[] permissions = new String[]{};

        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(permissions), REQUEST_CODE_PERMISSIONS);
        }

        if (mGrantedPermissionList.size() > 0 && mGrantedPermissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                mGrantedPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) externalStorageGranted();
    }

    private void externalStorageGranted() {
        storageGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            //没有权限的
            List<String> mPermissionList = new ArrayList<>();
            //有权限的
            List<String> mGrantedPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                } else {
                    mGrantedPermissionList.add(permissions[i]);
                }
            }
            Applog.systemOut(TAG + " onRequestPermissionsResult REQUEST_CODE_PERMISSIONS  mPermissionList:" + mPermissionList + " mGrantedPermissionList:" + mGrantedPermissionList);
            Applog.info(TAG + " onRequestPermissionsResult REQUEST_CODE_PERMISSIONS  mPermissionList:" + mPermissionList + " mGrantedPermissionList:" + mGrantedPermissionList);
            if (mGrantedPermissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    mGrantedPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) externalStorageGranted();
            if (mGrantedPermissionList.contains(Manifest.permission.READ_CONTACTS))
                ContactsUtils.getAllFriendFromServer(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNKNOWN_APP_SOURCES) {
            Applog.systemOut(TAG + " onActivityResult resultCode:" + resultCode);
            Applog.info(TAG + " onActivityResult resultCode:" + resultCode);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
                if (checkVersionBean != null)
                    downLoadApk(checkVersionBean);
            } else {
                ToastUtils.showLongToast("请设置允许安装未知源应用");
            }
        }
    }

    private void msg_num_reset() {
        initMsgUnReadTips();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlerSmsNumUpdateEvent(SmsNumUpdateEvent event) {
        mSmsUnReadNum = FriendDao.getInstance().getSmsUnReadNumTotal();
        if (mSmsUnReadNum > 0) {
            mSmsUnReadTv.setVisibility(View.VISIBLE);
        } else {
            mSmsUnReadTv.setVisibility(View.GONE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleMsgNumUpdateEvent(MsgNumUpdateEvent event) {
        event.getType();
        event.getCount();
        msg_num_reset();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlerNewFriendNumUpdateEvent(NewFriendNumEvent event) {
        showContactsUnReadUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallMissedNum(CallMissedNumEvent event) {
        showCallMissUnReadUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void boxlogout(BoxLogoutEvent event) {
        if (!ModuleUserManager.isHasLoginedUser())
            return;
        Applog.systemOut("MainActivity Sandbox logout");
        Applog.info("MainActivity Sandbox logout");
        AppManager.logout();
    }

    //pc登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void boxLogin(SBoxPCLoginEvent event) {
        if (event == null || TextUtils.isEmpty(event.data)) return;
        Applog.systemOut(TAG + " SBoxPCLoginEvent data");
        Applog.info(TAG + " SBoxPCLoginEvent data");
        PCLoginQRBean pcLoginQRBean = new Gson().fromJson(event.data, PCLoginQRBean.class);
        requestLoginServer1(pcLoginQRBean);
    }

    private void requestLoginServer1(PCLoginQRBean pcLoginQRBean) {
        if(pcLoginQRBean == null) {
            return;
        }
        LibraryNetworkManager.networkService.activePcChallenge(1, pcLoginQRBean.getVer(), pcLoginQRBean.getChallenge(), pcLoginQRBean.getApp(),
                pcLoginQRBean.getUrl(), new DefaultBaseNetworkCallback<Integer>() {
                    @Override
                    public void onResponseError(int responseCode) {
                        Applog.systemOut(TAG + " requestLoginServer1 onResponseError code:" + responseCode);
                        Applog.info(TAG + " requestLoginServer1 onResponseError code:" + responseCode);
                        ToastUtils.showShortToast(R.string.toast_login_fail);
                    }

                    @Override
                    public void onResonseSuccess(Integer value) {
                        requestLoginServer2(pcLoginQRBean);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        super.onNetworkError(e);
                        Applog.systemOut(TAG + " requestLoginServer1 onNetworkError:" + e.getMessage());
                        Applog.info(TAG + " requestLoginServer1 onNetworkError:" + e.getMessage());
                        ToastUtils.showShortToast(R.string.toast_login_fail);
                    }
                });
    }

    private void requestLoginServer2(PCLoginQRBean pcLoginQRBean) {
        LibraryNetworkManager.networkService.activePcChallenge(2, pcLoginQRBean.getVer(), pcLoginQRBean.getChallenge(), pcLoginQRBean.getApp(),
                pcLoginQRBean.getUrl(), new DefaultBaseNetworkCallback<Integer>() {
                    @Override
                    public void onResponseError(int responseCode) {
                        Applog.systemOut(TAG + " requestLoginServer2 onResponseError code:" + responseCode);
                        Applog.info(TAG + " requestLoginServer2 onResponseError code:" + responseCode);
                        ToastUtils.showShortToast(R.string.toast_login_fail);
                    }

                    @Override
                    public void onResonseSuccess(Integer value) {
                        ToastUtils.showShortToast(R.string.toast_login_success);
                        ModuleIMUIManager.isPCLogin = true;
                        ComputerLoginStatusChangeEvent.post(new ComputerLoginStatusChangeEvent(true));
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        super.onNetworkError(e);
                        Applog.systemOut(TAG + " requestLoginServer2 onNetworkError:" + e.getMessage());
                        Applog.info(TAG + " requestLoginServer2 onNetworkError:" + e.getMessage());
                        ToastUtils.showShortToast(R.string.toast_login_fail);
                    }
                });
    }

    private boolean getNeedCompanyUpdate() {
        return false;
    }

    private void initMsgUnReadTips() {
        mMsgUnReadNum = FriendDao.getInstance().getMsgUnReadNumTotal();
        mSmsUnReadNum = FriendDao.getInstance().getSmsUnReadNumTotal();
        mFriendUnReadNum = NewFriendDao.getInstance().getMsgUnReadNumTotal();
        companyNeedUpdate = getNeedCompanyUpdate();
        mCallMissedNum = SipUserSpUtil.getInstanse().getCallMissedNum();
        Applog.systemOut(TAG + " mMsgUnReadNum:" + mMsgUnReadNum + " mSmsUnReadNum:" + mSmsUnReadNum + " mFriendUnReadNum:" + mFriendUnReadNum + " companyNeedUpdate:" + companyNeedUpdate + " mCallMissedNum" + mCallMissedNum);
        Applog.info(TAG + " mMsgUnReadNum:" + mMsgUnReadNum + " mSmsUnReadNum:" + mSmsUnReadNum + " mFriendUnReadNum:" + mFriendUnReadNum + " companyNeedUpdate:" + companyNeedUpdate + " mCallMissedNum" + mCallMissedNum);
        runOnUiThread(() -> updateMsgUnReadTv());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallMissedNum(CallChangeEvent event) {
        event.getSipCallSession();
    }

    private void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.apply_permission))
                .setMessage(getString(R.string.backstage_ejection))
                .setPositiveButton(getString(R.string.positive_permission), (dialog, which) -> {

                    toMIUIPermission();
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.negative_permission), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    private void toMIUIPermission() {
        //是否为小米
        if (RomUtil.isMiui()) {
            new JumpUtils().jumpToMiuiSettings(this);
        } else if (RomUtil.isVivo()) {
            ToastUtils.showLongToastSafe(R.string.toast_keep_live_vivo_tips);
        } else {
            ToastUtils.showLongToastSafe(R.string.toast_keep_live_tips);
        }
    }

    private void showCallMissUnReadUI() {
        mCallMissedNum = SipUserSpUtil.getInstanse().getCallMissedNum();
        Applog.systemOut("-------handleCallMissedNumEvent------ " + mCallMissedNum);
        if (mCallMissedNum > 0) {
            mCallMissedTv.setVisibility(View.VISIBLE);
        } else {
            mCallMissedTv.setVisibility(View.GONE);
        }
    }

    private void showContactsUnReadUI() {
        mFriendUnReadNum = NewFriendDao.getInstance().getMsgUnReadNumTotal();
        companyNeedUpdate = getNeedCompanyUpdate();
        if (mFriendUnReadTv != null) {
            if (mFriendUnReadNum > 0 || companyNeedUpdate) {
                mFriendUnReadTv.setVisibility(View.VISIBLE);
            } else {
                mFriendUnReadTv.setVisibility(View.GONE);
            }
        }
    }

    private void updateMsgUnReadTv() {
        Applog.systemOut(TAG + " updateMsgUnReadTv start");
        Applog.info(TAG + " updateMsgUnReadTv start");
        if (mMsgUnReadNum > 0) {
            Applog.systemOut(TAG + " mMsgUnReadTv is null:" + (mMsgUnReadTv != null));
            Applog.info(TAG + " mMsgUnReadTv is null:" + (mMsgUnReadTv != null));
            Applog.systemOut(TAG + " mMsgUnReadNum:" + mMsgUnReadNum);
            Applog.info(TAG + " mMsgUnReadNum:" + mMsgUnReadNum);
            if (mMsgUnReadTv != null) {
                mMsgUnReadTv.setVisibility(View.VISIBLE);
                String numStr = mMsgUnReadNum < 99 ? mMsgUnReadNum + "" : "99+";
                Applog.systemOut(TAG + " mMsgUnReadTv numStr:" + numStr);
                Applog.info(TAG + " mMsgUnReadTv numStr:" + numStr);
                mMsgUnReadTv.setText(numStr);
                ShortcutBadger.applyCount(this, mMsgUnReadNum);
            }
        } else {
            if (mMsgUnReadTv != null) {
                mMsgUnReadTv.setVisibility(View.INVISIBLE);
                ShortcutBadger.removeCount(this);
            }
        }

        if (mSmsUnReadNum > 0) {
            if (mSmsUnReadTv != null) {
                mSmsUnReadTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSmsUnReadTv != null) {
                mSmsUnReadTv.setVisibility(View.GONE);
            }
        }

        if (mFriendUnReadTv != null) {
            Applog.systemOut("-------mFriendUnReadNum---- " + mFriendUnReadNum);
            if (mFriendUnReadNum > 0 || companyNeedUpdate) {
                mFriendUnReadTv.setVisibility(View.VISIBLE);
            } else {
                mFriendUnReadTv.setVisibility(View.GONE);
            }
        }

        if (mCallMissedNum > 0) {
            if (mCallMissedTv != null) {
                mCallMissedTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (mCallMissedTv != null) {
                mCallMissedTv.setVisibility(View.GONE);
            }
        }
    }

    private void requestAppLockSetingDialog() {
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NtlsStatusEvent event) {
        boolean ntlsStatus = event.ntlsStatus;
        Applog.systemOut(TAG + " NtlsStatusEvent ntlsStatus:" + ntlsStatus);
        Applog.info(TAG + " NtlsStatusEvent ntlsStatus:" + ntlsStatus);
        if (ntlsStatus) {
            FunctionServiceManager.sBoxFunctionService.getMarketToken("", new DoubleConsumer<String>() {
                @Override
                public void accept(String token) {
                    Applog.systemOut(TAG + " NtlsStatusEvent getMarketToken accept");
                    Applog.info(TAG + " NtlsStatusEvent getMarketToken accept");
                    checkWZWUpdate();
                }

                @Override
                public void onError(Exception throwable) {
                    LogFinalUtils.logForException(throwable);
                    Applog.systemOut(TAG + " NtlsStatusEvent getMarketToken onError:" + throwable.getMessage());
                    Applog.info(TAG + " NtlsStatusEvent getMarketToken onError:" + throwable.getMessage());
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFilePickerItemEvent(FilePickerItemEvent event) {
        if (TextUtils.isEmpty(event.path)) return;
        File file = new File(event.path);
        if (file.isDirectory()) return;
        FilePickerPreviewUtil.openFileView(new FileBean(event.downloadAddress, event.path), this, event.encryption);
    }
}
