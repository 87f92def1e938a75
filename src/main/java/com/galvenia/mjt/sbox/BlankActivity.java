/*
 * Takes a launch from the host sandbox and signs this app into the sandbox's account. onCreate
 * stores the package name from the intent, asks sBoxFunctionService to bind, registers a
 * connection callback and finishes at once, so the work happens in the callback rather than on
 * screen. When the service connects, loadSandBoxData reads the AIDL data, saves its fields through
 * WzwSpUtil, and then either keeps the user already logged in or does an engine login followed by
 * an account login on a pool thread. The outcome goes back through setMjtLoginState, and a
 * successful login also opens the main UI.
 */
package com.galvenia.mjt.sbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.api.SecEngineException;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.functionservice.ISBoxFunctionService;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.WzwSpUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.ILoginCallback;

public class BlankActivity extends Activity {
    private String TAG = BlankActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initIntent issues the bind request before bindSandBoxService registers the connection
        // callback. finish() follows right away, and the loading runs later from that callback.
        initIntent();
        bindSandBoxService();
        finish();
    }

    private void initIntent(){
        // A missing extra yields null, which is stored as given.
        String packageName = getIntent().getStringExtra("APP_PACKAGE_NAME");
        WzwSpUtil.getInstanse().setBoxPackageName(packageName);
        FunctionServiceManager.sBoxFunctionService.marketBindService();
    }

    private void bindSandBoxService() {
        FunctionServiceManager.sBoxFunctionService.setInit(new ISBoxFunctionService.IServiceConnection() {
            @Override
            public void onServiceConnected() {
                loadSandBoxData();
            }
        });
    }

    private void loadSandBoxData() {
        Applog.print(TAG + " start time:" + SystemClock.currentThreadTimeMillis());
        Applog.print("time count:loadSandBoxData start time:"+SystemClock.currentThreadTimeMillis());
        // The AIDL string is read once and parsed by saveSBoxInfo. A null info skips all account
        // handling, but the app name and version below are still stored.
        String aidlInfo = FunctionServiceManager.sBoxFunctionService.getAidlData();
        ISBoxFunctionService.SBoxInfo info = FunctionServiceManager.sBoxFunctionService.saveSBoxInfo(aidlInfo);
        if (info != null) {
            WzwSpUtil.getInstanse().setIsuionkey(info.isUnionKey());
            WzwSpUtil.getInstanse().setSignserver(info.getSignServerIp());
            WzwSpUtil.getInstanse().setSignIp(info.getSignIp());
            WzwSpUtil.getInstanse().setDeviceserial(info.getSerialString());
            WzwSpUtil.getInstanse().setExchangeServer(info.getExchangeIp());
            WzwSpUtil.getInstanse().setFeedbaseurl(info.getFeedBaseUrl());
            WzwSpUtil.getInstanse().setMarketbaseurl(info.getMarketBaseUrl());
            WzwSpUtil.getInstanse().setYunshipeibaseurl(info.getYunshipeiUrl());
            // The access token comes straight from the service, not from info.
            WzwSpUtil.getInstanse().setAccessToken(FunctionServiceManager.sBoxFunctionService.getAcessToken());
            // The credentials reach the security engine config before any branch. loginEngineWzw
            // in login() takes no arguments, so it relies on what is set here.
            LibrarySecurityEngineManager.updateUserConfig(info.getPhone(), info.getPassword(), ChannelUtil.domain);
            Applog.print(TAG+"  getSandBoxInfo  isHasLoginedUser:"+ModuleUserManager.isHasLoginedUser());
            // There are three cases. A logged-in user with a different phone gets login(info)
            // without re-initialising the engine. The same phone reuses the session via
            // loginSuccess(false). With no user, the engine is first initialised from info's url
            // and port, then login(info) runs.
            if (ModuleUserManager.isHasLoginedUser()) {
                String ologinUserPhone = ModuleUserManager.loginUser.getTelephone();
                if (!ologinUserPhone.equals(info.getPhone())) {
                    Applog.print(TAG+" getSandBoxInfo diff account");
                    login(info);
                } else {
                    //android 版本账号一样时也不需要重复初始化
                    Applog.print(TAG+" getSandBoxInfo  auto login");
                    loginSuccess(false);
                }
            } else {
                initSecurityEngine(info.getUrl(), info.getPort());
                login(info);
            }
        }

        String appName = FunctionServiceManager.sBoxFunctionService.getAppName();
        String appversion = FunctionServiceManager.sBoxFunctionService.getAppVersion();
        WzwSpUtil.getInstanse().setAppName(appName);
        WzwSpUtil.getInstanse().setAppVersion(appversion);
    }


    private void login(ISBoxFunctionService.SBoxInfo sBoxInfo) {
        Applog.print(TAG+" login start time:"+SystemClock.currentThreadTimeMillis());
        Applog.print("time count:login start time:"+SystemClock.currentThreadTimeMillis());
        try {
            // The getInstance result is discarded. A SecurityEngineException from either call is
            // only printed, so the engine login below is still attempted.
            SecurityEngine.getInstance();
            SecurityEngine.RefreshDevices();
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }

        boolean loginEngineResult = false;
        try {
            // A SecEngineException counts as a failed engine login.
            loginEngineResult = EngineUtils.getInstance().loginEngineWzw();
        } catch (SecEngineException e) {
            e.printStackTrace();
            loginEngineResult = false;
        }
        Applog.print(TAG + "  login security engine result:" + loginEngineResult);
        if (loginEngineResult) {
            // The account login runs on a pool thread, with the port turned into a string and the
            // fixed "0086" passed as given. Its callbacks route to loginSuccess(true) or
            // loginFailed().
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ModuleUserManager.userService.loginWithoutSecurity(sBoxInfo.getUrl(), String.valueOf( sBoxInfo.getPort()),
                            "0086", sBoxInfo.getPhone(), sBoxInfo.getPassword(),
                            new ILoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    Applog.print(TAG+" login mjt success,end time:"+SystemClock.currentThreadTimeMillis());
                                    loginSuccess(true);
                                }

                                @Override
                                public void onLoginFail() {
                                    Applog.print(TAG+" login mjt fail");
                                    loginFailed();
                                }
                            });
                }
            });
        } else {
            // If the engine login fails, the account login is never attempted.
            loginFailed();
        }
    }

    /**
     * Reports failure to the sandbox service with both flags false.
     */
    private void loginFailed() {
        FunctionServiceManager.sBoxFunctionService.setMjtLoginState(false, false);
    }

    /**
     * isFromsbox is true only after a fresh account login and false when the existing session is
     * reused. The main UI is started first, then the login state is reported on a new thread.
     */
    private void loginSuccess(boolean isFromsbox) {
        Applog.print(TAG+" login  success start time:"+SystemClock.currentThreadTimeMillis());
        Applog.print("time count:login  success start time:"+SystemClock.currentThreadTimeMillis());
        //跳转主界面
        startMain();
        //通知沙盒登录成功
        new Thread(new Runnable() {
            @Override
            public void run() {
                FunctionServiceManager.sBoxFunctionService.setMjtLoginState(true, isFromsbox);
            }
        }).start();
    }

    /**
     * Resolves the main screen implicitly by the action string. CATEGORY_DEFAULT is needed for
     * startActivity to match an implicit intent, and NEW_TASK launches it in its own task.
     */
    private void startMain() {
        Intent intent = new Intent();
        intent.setAction("com.galvenia.mjt.mainui");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The port is passed with a leading colon, so port 443 becomes ":443". The init result is only
     * logged, so a failed init does not stop the login that follows.
     */
    private void initSecurityEngine(String ip, int port) {
        LibrarySecurityEngineManager.updateServerConfig(0, ip, ":" + port);
        boolean initSecurityEngine = EngineUtils.getInstance().initSecurityEngine();
        Applog.print(TAG+":initSecurityEngine  "+initSecurityEngine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
