/*
 * Background service that signs the app into the sandbox account without any UI, driven by events
 * from the sandbox library. startSboxService records whether the main screen should be opened and
 * starts the service. onStartCommand builds a dynamic proxy for IPriKeyListener, resolved by name,
 * and registers it by reflection: "onKeyLoaded" runs getUserInfo and "onLaunch" runs gotoMain().
 * getUserInfo parses the AIDL data, saves configuration and either keeps the existing user or logs
 * in through initSBoxInfo. On success it sets loadedInfoSuccess, unregisters the listener and
 * stops the service. MainActivity is launched only when an onLaunch event finds loadedInfoSuccess
 * already set.
 */
package com.galvenia.mjt.sbox;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.api.SecEngineException;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.functionservice.ISBoxFunctionService;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.WzwSpUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.RefInvoke;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.ILoginCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Random;

public class SboxService extends Service {

    //本次启动sbox服务，是否需要在初始化完成后跳转到主界面
    private static boolean gotoMain = false;
    /**
     * Checked by gotoMain() before launching MainActivity. Set when the info has loaded; both a
     * failed login and a successful launch reset it to false.
     */
    private boolean loadedInfoSuccess = false;

    /**
     * The flag is written before startService, so a second call overwrites the first. If the
     * service is already running, onStartCommand runs again and registers another listener.
     */
    public static void startSboxService(Context context, boolean isGoMain) {
        Applog.print("----SboxService---startSboxService-gomain:" + isGoMain);
        gotoMain = isGoMain;
        Intent intent = new Intent(context, SboxService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Applog.systemOut("----SboxService---onCreate-");
        Applog.info("----SboxService---onCreate-");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Applog.systemOut("----SboxService---onStartCommand-gotomain:" + gotoMain);
        Applog.info("----SboxService---onStartCommand-gotomain:" + gotoMain);
        try {
            // The listener interface is looked up by name at run time. If the class is absent, the
            // exception is logged and no listener is registered, so neither getUserInfo nor
            // gotoMain() is triggered from here.
            Class<?> iPriKeyListener = Class.forName("com.galvenia.librarysbox.IPriKeyListener");
            Object object = Proxy.newProxyInstance(iPriKeyListener.getClassLoader(), new Class[]{iPriKeyListener}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Only the method name is matched. Every other call on the proxy returns null
                    // and does nothing.
                    if (method.getName().equals("onKeyLoaded")) {
                        Applog.systemOut("----SboxService---onKeyLoaded-");
                        Applog.info("----SboxService---onKeyLoaded-");
                        getUserInfo();
                    } else if (method.getName().equals("onLaunch")) {
                        Applog.systemOut("----SboxService---onLaunch-");
                        Applog.info("----SboxService---onLaunch-");
                        gotoMain();
                    }
                    return null;
                }
            });
            // Registers the interface class together with the proxy. loadInfoSuccess and a
            // successful gotoMain() undo this with unRegisterPriKeyListener.
            RefInvoke.invokeStaticMethod("com.galvenia.librarysbox.LibrarySBoxManager", "registerPriKeyListener", iPriKeyListener, object);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }
        // Passing null registers no connection callback. Loading is driven by the listener events
        // instead.
        FunctionServiceManager.sBoxFunctionService.setInit(null);
        // START_NOT_STICKY means the system does not recreate the service if it is killed. A lost
        // service must be started again through startSboxService.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Applog.systemOut("----SboxService---onDestroy-");
        Applog.info("----SboxService---onDestroy-");
    }

    /**
     * 获取本地用户信息
     */
    private void getUserInfo() {
        // getSmallInfo is parsed only when the AIDL string is non-empty. saveSBoxInfo below is
        // called with it regardless.
        String aidlInfo = FunctionServiceManager.sBoxFunctionService.getAidlData();
        if (!TextUtils.isEmpty(aidlInfo)) {
            ISBoxFunctionService.SBoxInfo smallInfo = FunctionServiceManager.sBoxFunctionService.getSmallInfo(aidlInfo);
            Applog.systemOut("----SboxService---isHasLoginedUser-" + ModuleUserManager.isHasLoginedUser());
            Applog.info("----SboxService---isHasLoginedUser-" + ModuleUserManager.isHasLoginedUser());
            if (ModuleUserManager.isHasLoginedUser()) {
                String phone = ModuleUserManager.loginUser.getTelephone();
                Applog.systemOut("----SboxService---phone-" + phone + "--info.getPhone()--" + smallInfo.getPhone());
                Applog.info("----SboxService---phone-" + phone + "--info.getPhone()--" + smallInfo.getPhone());
                // When the sandbox phone differs from the logged-in user, the engine is
                // re-initialised from the small info's url and port and the current user is logged
                // out. This happens before the full info is parsed.
                if (!phone.equals(smallInfo.getPhone())) {
                    //android 版本账号不一样时需要初始化securityEngine
                    initSecurityEngine(smallInfo.getUrl(), smallInfo.getPort());
                    AppManager.logout();
                    Applog.systemOut("----SboxService---smallInfo-" + smallInfo);
                    Applog.info("----SboxService---smallInfo-" + smallInfo);
                }
            }
        }
        //使用沙盒提供的信息登录

        ISBoxFunctionService.SBoxInfo info = FunctionServiceManager.sBoxFunctionService.saveSBoxInfo(aidlInfo);
        // A null info skips all account handling, but the app name and version are still stored
        // afterwards.
        if (info != null) {
            WzwSpUtil.getInstanse().setIsuionkey(info.isUnionKey());
            WzwSpUtil.getInstanse().setSignserver(info.getSignServerIp());
            WzwSpUtil.getInstanse().setDeviceserial(info.getSerialString());
            WzwSpUtil.getInstanse().setExchangeServer(info.getExchangeIp());
            WzwSpUtil.getInstanse().setFeedbaseurl(info.getFeedBaseUrl());
            WzwSpUtil.getInstanse().setMarketbaseurl(info.getMarketBaseUrl());
            WzwSpUtil.getInstanse().setYunshipeibaseurl(info.getYunshipeiUrl());
            LibrarySecurityEngineManager.updateUserConfig(info.getPhone(), info.getPassword(), ChannelUtil.domain);
            Applog.systemOut("----SboxService---isHasLoginedUser-" + ModuleUserManager.isHasLoginedUser());
            Applog.info("----SboxService---isHasLoginedUser-" + ModuleUserManager.isHasLoginedUser());
            if (ModuleUserManager.isHasLoginedUser()) {
                String phone = ModuleUserManager.loginUser.getTelephone();
                // A different phone goes to initSBoxInfo without re-initialising the engine. The
                // same phone reuses the session via loadInfoSuccess(false). With no logged-in
                // user, the engine is initialised from info's url and port first.
                if (!phone.equals(info.getPhone())) {
                    Applog.systemOut("-----SboxService---AccountDifferent--phone-" + phone);
                    Applog.info("-----SboxService---AccountDifferent--phone-" + phone);
                    initSBoxInfo(info);
                } else {
                    //android 版本账号一样时也不需要重复初始化
                    Applog.systemOut("----SboxService-----自动登录-----");
                    Applog.info("----SboxService-----自动登录-----");
                    loadInfoSuccess(false);
                }
            } else {
                initSecurityEngine(info.getUrl(), info.getPort());
                initSBoxInfo(info);
            }
        }

        // Stored on every call, whether or not info parsed.
        String appName = FunctionServiceManager.sBoxFunctionService.getAppName();
        String appversion = FunctionServiceManager.sBoxFunctionService.getAppVersion();
        WzwSpUtil.getInstanse().setAppName(appName);
        WzwSpUtil.getInstanse().setAppVersion(appversion);
    }

    /**
     * The port is passed with a leading colon, so 8443 becomes ":8443". A false result is only
     * logged and does not stop the login.
     */
    private void initSecurityEngine(String ip, int port) {
        LibrarySecurityEngineManager.updateServerConfig(0, ip, ":" + port);
        boolean initSecurityEngine = EngineUtils.getInstance().initSecurityEngine();
        Applog.systemOut("----SboxService------initSecurityEngine---- " + initSecurityEngine);
        Applog.info("----SboxService------initSecurityEngine---- " + initSecurityEngine);
    }

    private void initSBoxInfo(ISBoxFunctionService.SBoxInfo sBoxInfo) {
        Applog.systemOut("----SboxService------initSBoxInfo---- " + sBoxInfo);
        Applog.info("----SboxService------initSBoxInfo---- " + sBoxInfo);
        // Failures here are only printed, so the engine login is still attempted.
        try {
            SecurityEngine.getInstance();
            SecurityEngine.RefreshDevices();
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
        boolean loginEngine = false;
        try {
            // A SecEngineException is treated the same as a false result.
            loginEngine = EngineUtils.getInstance().loginEngineWzw();
        } catch (SecEngineException e) {
            e.printStackTrace();
            loginEngine = false;
        }
        Applog.systemOut("----SboxService--------loginEngine----- " + loginEngine);
        Applog.info("----SboxService--------loginEngine----- " + loginEngine);
        if (loginEngine) {
            // The account login runs on a pool thread, with the port as a string and the fixed
            // "0086" passed as given. Success leads to loadInfoSuccess(true) and failure to
            // initSBoxFailed().
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ModuleUserManager.userService.loginWithoutSecurity(sBoxInfo.getUrl(), String.valueOf( sBoxInfo.getPort()),
                            "0086", sBoxInfo.getPhone(), sBoxInfo.getPassword(),
                            new ILoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    Applog.systemOut("----SboxService-----loginWithoutSms--onLoginSuccess-- ");
                                    Applog.info("----SboxService-----loginWithoutSms--onLoginSuccess-- ");
                                    loadInfoSuccess(true);
                                }

                                @Override
                                public void onLoginFail() {
                                    Applog.systemOut("----SboxService-------onLoginFail----");
                                    Applog.info("----SboxService-------initSBoxInfo onLoginFail----");
                                    initSBoxFailed();
                                }
                            });
                }
            });

        } else {
            Applog.systemOut("------initSBoxInfo---Failed, Need Send broadcast Again----");
            Applog.info("------initSBoxInfo----Failed, Need Send broadcast Again----");
            // An engine login failure skips the account login entirely.
            initSBoxFailed();
        }
    }

    /**
     * The service is not stopped and the listener stays registered, so a later onKeyLoaded event
     * runs getUserInfo again.
     */
    private void initSBoxFailed() {
        loadedInfoSuccess = false;
        FunctionServiceManager.sBoxFunctionService.setMjtLoginState(false, false);
    }

    /**
     * The flag is set before anything else so a concurrent gotoMain() can see it. The login state
     * is reported only if an onLaunch event or startSboxService has already set gotoMain. Either
     * way the listener is unregistered and the service stops.
     */
    private void loadInfoSuccess(boolean isFromsbox) {
        loadedInfoSuccess = true;
        Applog.systemOut("-------loadInfoSuccess--- " + loadedInfoSuccess + " " + gotoMain);
        Applog.info("-------loadInfoSuccess--- " + loadedInfoSuccess + " " + gotoMain);
        if (gotoMain) {
            FunctionServiceManager.sBoxFunctionService.setMjtLoginState(true, isFromsbox);
        }
        RefInvoke.invokeStaticMethod("com.galvenia.librarysbox.LibrarySBoxManager", "unRegisterPriKeyListener");
        stopSelf();
    }

    /**
     * The static flag is raised first, so a login that completes later still reports its state in
     * loadInfoSuccess. The launch happens only if loading has already succeeded.
     */
    private void gotoMain() {
        Applog.systemOut("SboxService-------gotoMain--- " + loadedInfoSuccess + " " + gotoMain);
        gotoMain = true;
        if (loadedInfoSuccess) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its extras with this intent's.
            PendingIntent intent1 = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                intent1.send();
                // Both flags are cleared only after send succeeds. On CanceledException they keep
                // their values and the listener stays registered.
                gotoMain = false;
                loadedInfoSuccess = false;
                RefInvoke.invokeStaticMethod("com.galvenia.librarysbox.LibrarySBoxManager", "unRegisterPriKeyListener");
                stopSelf();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] getRand() {
        Random random = new Random();
        byte[] seed = new byte[16];
        random.nextBytes(seed);
        return seed;
    }
}
