// Stand-in for the sandbox host library's ISBoxFunctionService (com.galvenia.librarysbox); the sandbox host program is not part of this project.
package com.galvenia.librarysbox;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galvenia.librarycommon.functionservice.ISBoxFunctionService;
import com.galvenia.librarycommon.functionservice.IUpdateAppInterface;
import com.galvenia.librarycommon.imp.DoubleConsumer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The host as this app sees it, in the app's process. The host's launch of the app hands over its
 * data as the launch intent's extra "AIDL_DATA" (the account and servers, as JSON of SBoxInfo's
 * fields) beside "APP_PACKAGE_NAME"; they are kept and answered back. Connecting tells a registered
 * key listener that the key has loaded, and a login reported as done launches the app through it.
 * The host has no market: no apps, no updates.
 */
public class SBoxFunctionServiceImp implements ISBoxFunctionService {

    private final Application application;
    private String aidlData;
    private volatile boolean loginState;
    private ServiceConfig ntlsServer;
    private String token = UUID.randomUUID().toString();

    public SBoxFunctionServiceImp(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity.getIntent().hasExtra("AIDL_DATA")) {
                    aidlData = activity.getIntent().getStringExtra("AIDL_DATA");
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void setInit(IServiceConnection connection) {
        if (connection != null) {
            connection.onServiceConnected();
        }
        IPriKeyListener listener = LibrarySBoxManager.priKeyListener;
        if (listener != null && aidlData != null) {
            listener.onKeyLoaded();
        }
    }

    @Override
    public void checkUpdate(IUpdateAppInterface updateAppInterface) {
        updateAppInterface.onNoUpdate();
    }

    @Override
    public void uploadLog() {
    }

    @Override
    public String getAppName() {
        return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
    }

    @Override
    public String getAppVersion() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void exitAccount(String channel, boolean kickedOut) {
        loginState = false;
    }

    @Override
    public void marketBindService() {
    }

    @Override
    public String getHostChannel() {
        return null;
    }

    @Override
    public void showUserDisableTipsDialog() {
    }

    @Override
    public void openInstallApp(String packageName) {
    }

    @Override
    public void getInstalledApp(InstallAppCallback installAppCallback) {
        installAppCallback.onSuccess(new ArrayList<>());
    }

    @Override
    public ServiceConfig getNtlsServer() {
        return ntlsServer;
    }

    @Override
    public void setNtlsServer(ServiceConfig nitSCServer) {
        ntlsServer = nitSCServer;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getAcessToken() {
        return token;
    }

    @Override
    public void getMarketToken(String appId, DoubleConsumer doubleConsumer) {
        if (loginState) {
            doubleConsumer.accept(token);
        } else {
            doubleConsumer.onError(new IllegalStateException("the app is not logged in to the host"));
        }
    }

    @Override
    public void openWebApp(String appID, String appName) {
    }

    @Override
    public SBoxInfo saveSBoxInfo(String domain) {
        return new Gson().fromJson(domain, SBoxInfo.class);
    }

    @Override
    public SBoxInfo getSmallInfo(String domain) {
        return new Gson().fromJson(domain, SBoxInfo.class);
    }

    @Override
    public void unInstallApps() {
    }

    @Override
    public Fragment getHomeFragment() {
        return new Fragment();
    }

    @Override
    public void setTextSizeLevel(int level) {
    }

    @Override
    public String getAidlData() {
        return aidlData;
    }

    @Override
    public void setMjtLoginState(boolean state, boolean isSuccess) {
        loginState = state;
        IPriKeyListener listener = LibrarySBoxManager.priKeyListener;
        if (state && listener != null) {
            listener.onLaunch();
        }
    }

    @Override
    public void refreshToken() {
        token = UUID.randomUUID().toString();
    }

    @Override
    public void inCallActivityLoad(String userNumber) {
    }

    @Override
    public void sboxMainViewLoaded() {
    }
}
