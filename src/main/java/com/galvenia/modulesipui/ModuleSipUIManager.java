/*
 * Starts the SIP UI module. initModule initialises the user icon, SIP and database modules once,
 * registers a view-transfer service with the UI router and installs activity lifecycle callbacks.
 * These callbacks count started activities to detect the app returning to the foreground. If a
 * call is in progress but another screen is showing, they reopen the call screen. The other static
 * methods configure user icons and SIP, and start the SIP service with listeners that at most log.
 */
package com.galvenia.modulesipui;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.OnCallLogsAddListener;
import com.galvenia.modulesip.OnSipConnectListener;
import com.galvenia.modulesip.pjsip.sip.service.SipService;
import com.galvenia.modulesipui.service.SipViewTransferService;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.galvenia.moduleusericon.UserIconConfig;

public class ModuleSipUIManager {

    /**
     * Process-wide flag that makes repeated initModule calls do nothing.
     */
    private static boolean isInit = false;
    /**
     * Bound to the main looper so the delayed call-screen launch runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static SipViewTransferService sipViewTransferService;

    /**
     * The context must be the Application. Otherwise handleViewOpen throws after the three modules
     * are already initialised and isInit is already true.
     */
    public static void initModule(Context context) {
        if (!isInit) {
            isInit = true;
            ModuleUserIconManager.initModele(context);
            ModuleSipManager.initModule(context);
            ModuleDatabaseManager.initModele(context);
            sipViewTransferService = new SipViewTransferService();
            UIRouterManager.registerSipViewTransferService(sipViewTransferService);
            handleViewOpen(context);
        }
    }

    /**
     * Started minus stopped activities, ignoring any class name containing "SplashActivity"; 0
     * means none is visible.
     */
    private static int activityCount;

    private static void handleViewOpen(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("context must be application");
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(final Activity activity) {

                // Splash screens are skipped on both start and stop, so the count stays balanced.
                if (activity.getComponentName().getClassName().contains("SplashActivity")) return;

                activityCount++;//count started activities
                // Going from 0 to 1 means the app has come to the foreground. Switching between
                // two app activities does not trigger this, because the next one starts before the
                // previous one stops, keeping the count at 1 or more.
                if (activityCount == 1) {//from background switch to foreground
                    // If the first visible activity is already the call screen, nothing more is
                    // done.
                    if (activity.getComponentName().getClassName().contains("InCallActivity")) {
                        Applog.systemOut("------APP在前台了---有电话界面--");
                    } else {
                        if (ModuleSipManager.mainCallSession != null) {
                            Applog.systemOut("------APP在前台了---有电话-没界面----");
                            Applog.info("------APP在前台了---有电话-没界面----");
                            final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, SipService.buildCallUiIntentFromNotification(), 0);
                            // The launch is posted to run 300 ms later on the main thread instead
                            // of being sent at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        pendingIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        LogFinalUtils.logForException(e);
                                    }
                                }
                            }, 300);
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity.getComponentName().getClassName().contains("SplashActivity")) return;

                // Paired with the increment in onActivityStarted under the same splash check.
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }


    //初始化用户头像配置
    public static void initUserIconModuleConfig() {
        // The icon URL comes from the network server config and the default domain from stored
        // user preferences.
        UserIconConfig userIconConfig = new UserIconConfig.Build()
                .setIcon_url(LibraryNetworkManager.serverConfig.USER_HEAD_THUMB)
                .setDefault_domain(NetworkUserSpUtil.getInstanse().getIBCDomain())
                .build();

        ModuleUserIconManager.setUserIconConfig(userIconConfig);
    }

    /**
     * sip配置初始化
     */
    public static void initSipConfig() {

        // Both configuration arguments are passed as null here.
        ModuleSipManager.initSipConfig(null, null);
    }

    public static void startSip() {
        // The connection and registration callbacks are empty, so their results are not acted on
        // here.
        ModuleSipManager.startSipService(new OnSipConnectListener() {
            @Override
            public void onConnectError() {

            }

            @Override
            public void onRegisterSuccess() {

            }

            @Override
            public void onRegisterFail() {

            }
        });

        // Each new call log is only written to the log output.
        ModuleSipManager.registerOnCallLogsAddListener(new OnCallLogsAddListener() {
            @Override
            public void onAddCallLog(String businessUserID, long timestamp, int callType, long callDuration) {

                Applog.systemOut("-----onAddCallLog--- " + businessUserID + " " + timestamp + " " + callType + " " + callDuration);
            }
        });
    }
}
