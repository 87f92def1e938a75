/*
 * Bootstraps the app's modules and runs the session life cycle through static methods only. init
 * runs once per process (guarded by isInit) and wires the module managers, library configs,
 * logging, HardCoder, ARouter, push and the event bus. startFromMain and autoStart then start the
 * security engine, log it in and open the per-user database. Only after that do they load
 * user-dependent configuration through initUserRelatedConfig. The app-lock listener installed
 * during init reacts to gesture-password outcomes: it moves between normal and error-login state
 * (a flag kept in UserSpUtil), logs out, or routes views through appViewTransferService. logout
 * and logoutAllowErrorLogin tear these pieces down again.
 */
package com.galvenia.mjt.appmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.imp.Consumer;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.AppCommonSPUtil;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.otheractivity.LoginEngineErrDialogActivity;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.config.NetworkCommonConfig;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarypush.IPushListener;
import com.galvenia.librarypush.LibraryPushManager;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.librarysecurityengine.config.SecurityEngineCommonConfig;
import com.galvenia.mjt.MjtApplication;
import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.mjt.push.PushUtils;
import com.galvenia.mjt.service.AppViewTransferService;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.moduleapplock.ModuleAppLockManager;
import com.galvenia.moduleapplock.service.IAppLockInterceptor;
import com.galvenia.moduleapplock.service.IAppLockListener;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.config.IMCommonConfig;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.config.SipCommonConfig;
import com.galvenia.modulesipui.ModuleSipUIManager;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.tencent.mm.hardcoder.HardCoderJNI;

public class AppManager {

    /**
     * When true, initARouter turns on ARouter logging and debug mode before ARouter.init; nothing
     * in this class changes it.
     */
    private static boolean isDebug = true;

    /**
     * Assigned near the end of init, after initModules has already registered the app-lock
     * listener that dereferences it, so the lock callbacks depend on init having finished.
     */
    public static AppViewTransferService appViewTransferService;

    private static String TAG = "AppManager";

    /**
     * Public flag that makes init run at most once; nothing in this class resets it.
     */
    public static boolean isInit;

    /**
     * 初始化所有基础的module
     */
    public static void init(Application application) {
        if (!isInit) {
            System.out.println(" AppManager: init " + isInit);
        } else {
            return;
        }
        // Set before any setup work, so a re-entrant call during initialisation also returns
        // early, and a step that throws still leaves later calls skipping init.
        isInit = true;
        // Order matters here. Modules (including the app-lock listener) come first, then logging.
        // Next come the static configs that the security, network, SIP and IM managers read later.
        // The view transfer service is created last and only then registered with the UI router.
        initModules(application);
        ApplogConfigManager.init(application);
        initSecurityEngineConfig();
        initNetworkConfig();
        initSipConfig();
        initIMConfig();
        initHardCoder();
        initARouter(application);
        initPush(application);
        EventBusUtil.init(application);
        appViewTransferService = new AppViewTransferService();
        UIRouterManager.registerAppViewTransferService(appViewTransferService);
        // Restores the persisted text size level into the shared UI manager at startup.
        LibraryCommonUIManager.setTextSizeLevel(AppCommonSPUtil.getInstanse().getTextSizeLevel());
    }

    /**
     * 用户注销
     */
    public static void logout() {
        // Tears down in a fixed order: SIP and IM sessions, the optional SMS UI, the user UI and
        // the stored app-lock password. After those come the database, pending network requests
        // and finally the security engine, so the database is closed before the engine logs out.
        Applog.print(TAG + "  logout start   thread:" + Thread.currentThread());
        ModuleSipManager.logout();
        ModuleIMUIManager.logout();
        // SMS UI is torn down only under the same channel flag under which initModules initialises
        // it.
        if (ChannelUtil.action_sms) {
            ModuleSmsUIManager.logout();
        }
        Applog.print(TAG + "  logout ModuleUserUIManager start");
        ModuleUserUIManager.logout();
        Applog.print(TAG + "  logout ModuleUserUIManager end");
        ModuleAppLockManager.clearPassword();
        Applog.print(TAG + "  logout ModuleDatabaseManager start");
        ModuleDatabaseManager.closeDatabase();
        Applog.print(TAG + "  logout ModuleDatabaseManager end");
        LibraryNetworkManager.cancelAll();
        LibrarySecurityEngineManager.logout();
        Applog.print(TAG + "  logout end");
    }

    /**
     * Unlike logout, leaves the user UI, SMS UI and app-lock password in place and calls the
     * fakeLogout and onlyLogout variants, while still closing the database and cancelling all
     * network requests.
     */
    public static void logoutAllowErrorLogin() {
        ModuleSipManager.fakeLogout();
        ModuleIMUIManager.fakeLogout();
        ModuleDatabaseManager.closeDatabase();
        LibraryNetworkManager.cancelAll();
        LibrarySecurityEngineManager.onlyLogout();
    }

    private static void initModules(Application application) {
        // The gesture lock module goes first so its listener and interceptor exist before the
        // other UI modules start.
        initGestureModule(application);
        ModuleUserUIManager.initModule(application);
        ModuleSipUIManager.initModule(application);
        ModuleIMUIManager.initMoudle(application);
        ModuleMtaManager.initModule(application);
        if (ChannelUtil.action_sms) {
            ModuleSmsUIManager.initModule(application);
        }
    }

    private static void initSecurityEngineConfig() {
        // Each of the four config builders stores its result in a public static field that its
        // manager reads later; all four enable CA use with a null CA name.
        LibrarySecurityEngineManager.commonConfig =
                new SecurityEngineCommonConfig.Build().setOpenLog(true).setLogPath(null).setCAName(null)
                        .setUseCA(true).build();
    }

    private static void initNetworkConfig() {
        LibraryNetworkManager.commonConfig =
                new NetworkCommonConfig.Build().setUserCA(true).setCAName(null)
                        .build();
    }

    private static void initSipConfig() {
        // Whether call logs are saved follows the channel flag ChannelUtil.isSaveCallLog.
        ModuleSipManager.sipCommonConfig =
                new SipCommonConfig.Build().setOpenLog(true).setLogPath(null).setUserCA(true).setCAName(null)
                        .setSaveCallLogs(ChannelUtil.isSaveCallLog).build();
    }

    private static void initIMConfig() {
        ModuleIMManager.imCommonConfig =
                new IMCommonConfig.Build().setUserCA(true).setCAName(null)
                        .build();
    }

    private static void initHardCoder() {
        // Reads the server address from the native HardCoder library and connects to it over the
        // named socket; the return code and the connection result are only logged, so init
        // continues either way.
        String remote = HardCoderJNI.readServerAddr();
        Applog.print(TAG + " initHardCoder  remote:" + remote);
        int ret = HardCoderJNI.initHardCoder(remote, 0, ".hardcoder.client.sock", null, isConnect -> {
            Applog.print(TAG + " initHardCoder  isConnect:" + isConnect);
            if (!isConnect) {
                return;
            }
        });
        Applog.print(TAG + " initHardCoder  ret:" + ret);
    }

    private static void initARouter(Application application) {
        // ARouter's log and debug switches must be set before ARouter.init to take effect.
        if (isDebug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(application);
    }

    private static void initPush(Context context) {
        // A new push token is uploaded to the server, and an incoming message reactivates the app.
        // A notification click is handled only while a user is logged in.
        LibraryPushManager.initModule(context, new IPushListener() {
            @Override
            public void onRegisterSuccess(String token) {
                Applog.systemOut("-----onRegisterSuccess--- " + token);
                PushUtils.uploadTokenToServer(token);
            }

            @Override
            public void onRegisterFail(String errorCode, String errorMessage) {
                Applog.systemOut("-----onRegisterFail--- " + errorCode + " " + errorMessage);
            }

            @Override
            public void onMessage(String message) {
                Applog.systemOut("-----onMessage--- " + message);
                PushUtils.activeApp(context);
            }

            @Override
            public void onClickNotification(int notificationId) {
                Applog.systemOut("------onClickNotification--- " + notificationId);
                if (ModuleUserManager.isHasLoginedUser()) {
                    Class c = null;
                    try {
                        // The details activity is resolved by name at run time, so if the class is
                        // absent the click only prints a stack trace. The notification id travels
                        // under the key "data", and FLAG_ACTIVITY_NEW_TASK is required because
                        // context is the Application, not an Activity.
                        c = Class.forName("com.galvenia.moduleinfomation.InformationDetailsActivity");
                        Intent intent = new Intent(context, c);
                        Bundle bundle = new Bundle();
                        bundle.putInt("data", notificationId);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static void initGestureModule(Context context) {
        // Throughout these callbacks NotificationService.isStarted decides the route: while it is
        // set, session-ending outcomes are posted as ExceptionLogoutEvent keys instead of
        // navigating directly.
        ModuleAppLockManager.initModele(context);
        ModuleAppLockManager.setAppLockListener(new IAppLockListener() {
            @Override
            public void onSetPasswordSuccess(Activity activity) {
                // After a password is set (or setting fails) the main view opens only when
                // NotificationService is not running.
                if (!NotificationService.isStarted) {
                    appViewTransferService.transferToMainView(activity);
                }
            }

            @Override
            public void onSetPasswordFail(Activity activity) {
                if (!NotificationService.isStarted) {
                    appViewTransferService.transferToMainView(activity);
                }
            }

            @Override
            public void onCheckPasswordSuccess(Activity activity, boolean removePassword) {
                Applog.systemOut("------onCheckPasswordSuccess---");
                // A correct password first leaves error-login state if active; removePassword
                // forces the main view even while NotificationService runs.
                changeAccountNormal();
                if (removePassword) {
                    appViewTransferService.transferToMainView(activity);
                } else {
                    if (!NotificationService.isStarted) {
                        appViewTransferService.transferToMainView(activity);
                    }
                }
            }

            @Override
            public void onCheckPasswordErrorMax(Activity activity) {
                // Too many wrong attempts end the session, through an event if the service runs,
                // otherwise by a full logout and a jump to the login view.
                if (NotificationService.isStarted) {
                    ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_gesture_password_error_max"));
                } else {
                    logout();
                    ModuleUserUIManager.userViewTransferService.transferToLoginView(activity);
                }
            }

            @Override
            public void onCheckErrorPasswordSuccess(Activity activity, boolean removePassword) {
                Applog.systemOut("-----onCheckErrorPasswordSuccess---- " + NotificationService.isStarted);
                // The UserSpUtil logout flag marks error-login state. Example: flag false, service
                // not running → the flag is set true, user configs are reloaded, the database is
                // closed and the main view shown. Flag already true → only navigation, when
                // removePassword is true or the service is stopped (the non-short-circuit |
                // evaluates both sides).
                boolean errorLogin = UserSpUtil.getInstanse().getLogout();
                if (errorLogin) { //已经在错误登录中
                    if (removePassword | !NotificationService.isStarted) {
                        appViewTransferService.transferToMainView(activity);
                    }
                } else { //正常状态  手势密码解锁成功后 进行错误登录
                    UserSpUtil.getInstanse().setLogout(true);
                    initUserRelatedConfig();
                    if (NotificationService.isStarted) {
                        ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_error_gesture_password_success"));
                    } else {
                        ModuleDatabaseManager.closeDatabase();
                        appViewTransferService.transferToMainView(activity);
                    }
                }
            }

            @Override
            public void oncheckDestroyPassowrdSuccess(Activity activity) {
                Applog.systemOut("-----oncheckDestroyPassowrdSuccess---- " + NotificationService.isStarted);
                // The destroy flag is persisted before the uninstall prompt for the package is
                // launched; then all activities are cleared and the process is killed, so no step
                // after killProcess can be relied on.
                FullAppSpUtil.getInstanse().setShouldDestroy(true);
                Uri uri = Uri.parse("package:com.galvenia.mjt");
                activity.startActivity(new Intent(Intent.ACTION_DELETE, uri));
                MjtApplication.app.clearActivitys();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                System.gc();
            }

            @Override
            public void onForgotPassword(Activity activity) {
                if (NotificationService.isStarted) {
                    ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_normal_logout"));
                } else {
                    logout();
                    ModuleUserUIManager.userViewTransferService.transferToLoginView(activity);
                }
            }
        });

        ModuleAppLockManager.setAppLockInterceptor(new IAppLockInterceptor() {
            @Override
            public boolean shouldNoCheck(Activity activity) {
                // Activities whose class name contains any of these fragments skip the lock check,
                // and every activity skips it while no user is logged in.
                boolean shouldNoCheck =
                        activity.getComponentName().getClassName().contains("SplashActivity")
                                || activity.getComponentName().getClassName().contains("FloatActivity")
                                || activity.getComponentName().getClassName().contains("TranslucentActivity")
                                || activity.getComponentName().getClassName().contains("DefaultIncallActivity")
                                || activity.getComponentName().getClassName().contains("InCallActivity");
                if (!ModuleUserManager.isHasLoginedUser()) {
                    shouldNoCheck = true;
                }
                // A jump to a system app recorded by the user or IM UI module skips one check. If
                // fewer than 180000 units have passed on DateUtil.getRealTime's clock, the
                // timestamp is reset to 0 and true is returned, so the next check runs normally.
                // The user module's timestamp is tested first, and at most one is cleared per
                // call.
                if (ModuleUserUIManager.gotoSystemAppTime != 0 && ((DateUtil.getRealTime()
                        - ModuleUserUIManager.gotoSystemAppTime) < 180000)) {
                    ModuleUserUIManager.gotoSystemAppTime = 0;
                    return true;
                }
                if (ModuleIMUIManager.gotoSystemAppTime != 0 && ((DateUtil.getRealTime()
                        - ModuleIMUIManager.gotoSystemAppTime) < 180000)) {
                    ModuleIMUIManager.gotoSystemAppTime = 0;
                    return true;
                }
                return shouldNoCheck;
            }
        });
    }

    public static void startFromMain(Consumer<Boolean> booleanConsumer) {
        Applog.print("---startFromMain-----Begin-----");
        // Foreground start chain: engine init, engine login in loginEngineStart, then database
        // open in startOpenDatabase. booleanConsumer may be null and is given false at the first
        // failing step, or true once the database opens.
        boolean success = EngineUtils.getInstance().initSecurityEngine();
        Applog.print("---startFromMain-----尝试登录--success--- " + success);
        if (success) {
            loginEngineStart(booleanConsumer);
        } else {
            if (booleanConsumer != null) {
                booleanConsumer.accept(false);
            }
        }
    }

    /**
     * 加密引擎登陆
     */
    private static void loginEngineStart(Consumer<Boolean> booleanConsumer) {
        // On failure the error dialog asks whether to retry. The answer is acted on 500 ms later
        // on the main looper, where a retry re-enters this method and a refusal reports false.
        boolean result = EngineUtils.getInstance().loginEngine();
        Applog.print("---startFromMain------尝试登录--result--- " + result);
        if (result) {
            startOpenDatabase(booleanConsumer);
        } else {
            LoginEngineErrDialogActivity.requestDialog(LibraryCommonManager.appContext, isReLogin -> {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isReLogin) {
                        loginEngineStart(booleanConsumer);
                    } else {
                        if (booleanConsumer != null) {
                            booleanConsumer.accept(false);
                        }
                    }
                }, 500);
            });
        }
    }

    /**
     * 尝试用本地存的账号来打开数据库，ID，密码，域名等信息，在加密引擎登陆成功之后调用
     */
    private static void startOpenDatabase(Consumer<Boolean> booleanConsumer) {
        // The config is stored in ModuleDatabaseManager.databaseUserConfig as well as passed to
        // openDatabase; user-related configs are loaded only after the database has opened.
        ModuleDatabaseManager.databaseUserConfig =
                new DatabaseUserConfig.Build().setPhone(NetworkUserSpUtil.getInstanse().getPhone())
                        .setDomain(NetworkUserSpUtil.getInstanse().getUserDomain())
                        .setUserId(NetworkUserSpUtil.getInstanse().getUserid())
                        .setDbPassword(FullAppSpUtil.getInstanse().getDBPassword())
                        .build();
        boolean isSuccess = ModuleDatabaseManager.openDatabase(ModuleDatabaseManager.databaseUserConfig);
        if (isSuccess) {
            initUserRelatedConfig();
            if (booleanConsumer != null) {
                booleanConsumer.accept(true);
            }
        } else {
            if (booleanConsumer != null) {
                booleanConsumer.accept(false);
            }
        }
    }

    public static void initDBName() {
        // Builds the same config from stored phone, domain, user id and database password as
        // startOpenDatabase, without opening the database.
        ModuleDatabaseManager.databaseUserConfig =
                new DatabaseUserConfig.Build().setPhone(NetworkUserSpUtil.getInstanse().getPhone())
                        .setDomain(NetworkUserSpUtil.getInstanse().getUserDomain())
                        .setUserId(NetworkUserSpUtil.getInstanse().getUserid())
                        .setDbPassword(FullAppSpUtil.getInstanse().getDBPassword())
                        .build();
    }

    public static void autoStart() {
        // Callback-free variant of the start chain with no retry dialog, where each failure just
        // stops after logging. On success it marks SIP as started from boot, loads user configs
        // and starts NotificationService. The database config stays local and is not stored in
        // ModuleDatabaseManager.databaseUserConfig.
        boolean success = EngineUtils.getInstance().initSecurityEngine();
        Applog.info("---autoStart------尝试登录--success--- " + success);
        Applog.systemOut("---autoStart------尝试登录--success--- " + success);
        if (success) {
            boolean result = EngineUtils.getInstance().loginEngine();
            Applog.info("---autoStart------尝试登录--result--- " + result);
            Applog.systemOut("---autoStart------尝试登录--result--- " + result);
            if (result) {
                DatabaseUserConfig databaseUserConfig = new DatabaseUserConfig.Build().setPhone(NetworkUserSpUtil.getInstanse().getPhone())
                        .setDomain(NetworkUserSpUtil.getInstanse().getUserDomain())
                        .setUserId(NetworkUserSpUtil.getInstanse().getUserid())
                        .setDbPassword(FullAppSpUtil.getInstanse().getDBPassword())
                        .build();
                boolean isSuccess = ModuleDatabaseManager.openDatabase(databaseUserConfig);
                if (isSuccess) {
                    Applog.info("---autoStart------登录用户正常--- ");
                    Applog.systemOut("---autoStart------登录用户正常--- ");
                    ModuleSipManager.isStartFromBoot = true;
                    initUserRelatedConfig();
                    Intent intent = new Intent(LibraryCommonManager.appContext, NotificationService.class);
                    LibraryCommonManager.appContext.startService(intent);
                    Applog.info("---autoStart------登录设备成功--- ");
                    Applog.systemOut("---autoStart------登录设备成功--- ");
                }
            }
        }
    }

    private static void initUserRelatedConfig() {
        // Reloads per-user SIP, IM and user-icon config and refreshes the server config; called
        // after the database opens and whenever error-login state is entered or left.
        Applog.info("---------initUserRelatedConfig-----");
        Applog.systemOut("---------initUserRelatedConfig-----");
        ModuleSipUIManager.initSipConfig();
        ModuleIMUIManager.initIMConfig();
        ModuleUserUIManager.initUserIconModuleConfig();
        LibraryNetworkManager.updateServerConfig();
    }

    private static void changeAccountNormal() {
        // Acts only when the error-login flag is set: clears it, closes the database, reloads user
        // configs and posts the restore event; otherwise does nothing.
        boolean errorLogin = UserSpUtil.getInstanse().getLogout();
        if (errorLogin) {
            UserSpUtil.getInstanse().setLogout(false);
            ModuleDatabaseManager.closeDatabase();
            initUserRelatedConfig();
            ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_error_logout_restore"));
        }
    }
}
