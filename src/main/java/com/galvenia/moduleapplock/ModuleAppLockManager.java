/*
 * Sets up the app-lock module once. It starts the common UI and security libraries, registers a
 * view-transfer service with the UI router, builds the gesture password file paths, and hooks
 * activity lifecycle callbacks. A static count of started activities detects each return to the
 * foreground. On that return the gesture check screen opens unless no interceptor is set, the
 * interceptor skips the activity, or the activity was exempted in the last ten seconds.
 */
package com.galvenia.moduleapplock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galvenia.librarycommon.helper.AppLockTempExempt;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.moduleapplock.service.AppLockViewTransferService;
import com.galvenia.moduleapplock.service.IAppLockInterceptor;
import com.galvenia.moduleapplock.service.IAppLockListener;
import com.galvenia.moduleapplock.widget.LockPatternUtils;

import java.io.File;

public class ModuleAppLockManager {
    /**
     * Started minus stopped activities: it reaches 1 when the first activity becomes visible and 0
     * when the last one stops.
     */
    private static int activityCount;
    public static String mGesturePassNewName;
    public static String mGesturePassOldName;
    private static IAppLockInterceptor appLockInterceptor;
    public static IAppLockListener appLockListener;
    public static AppLockViewTransferService appLockViewTransferService;
    /**
     * Set before any setup step runs, so a later call to initModele does nothing even if the first
     * call threw partway.
     */
    private static boolean isInit;

    /**
     * The context must be the Application, or registerActivityLift throws after the other setup
     * steps have already run.
     */
    public static void initModele(Context context) {
        if (!isInit) {
            isInit = true;
            LibraryCommonUIManager.initLibrary(context);
            appLockViewTransferService = new AppLockViewTransferService();
            UIRouterManager.registerAppLockViewTransferService(appLockViewTransferService);
            LibrarySecurityEngineManager.initLibrary(context);
            initFileDir(context);
            registerActivityLift(context);
        }
    }

    private static void registerActivityLift(Context context) {
        // Only an Application can register lifecycle callbacks, so any other Context falls through
        // to the throw below.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityStarted(Activity activity) {
                    ModuleAppLockManager.activityCount = ModuleAppLockManager.activityCount + 1;
                    // Switching between two activities starts the new one before the old one
                    // stops, so the count goes 1, 2, 1 and no check fires. A launch from the
                    // background goes from 0 to 1 and triggers the check.
                    if (ModuleAppLockManager.activityCount == 1) {
                        Applog.systemOut("------APP在前台了-----");
                        Applog.info("------APP在前台了-----");
                        // With no interceptor set, the gesture check never runs.
                        if (ModuleAppLockManager.appLockInterceptor != null) {
                            if (!ModuleAppLockManager.appLockInterceptor.shouldNoCheck(activity)) {
                                // Skip the check if this activity was exempted within the last 10 seconds
                                Long exemptTime = AppLockTempExempt.getInstance().exemptMaps.get(activity.getComponentName().getShortClassName());
                                // The exemption is keyed by the short class name. Exempted at time
                                // t and started at t+8000 ms, the check is skipped; at t+12000 ms
                                // it runs.
                                if (exemptTime == null || System.currentTimeMillis() - exemptTime.longValue() > 10000) {
                                    ModuleAppLockManager.appLockViewTransferService.transferToGestureViewForCheck(activity);
                                }
                            }
                        }
                    }
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                    // Reaching zero only logs; the lock itself is applied on the next start.
                    ModuleAppLockManager.activityCount = ModuleAppLockManager.activityCount - 1;
                    if (ModuleAppLockManager.activityCount == 0) {
                        Applog.systemOut("------APP在后台了-----");
                        Applog.info("------APP在后台了-----");
                    }
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
            return;
        }
        throw new IllegalArgumentException("context must be application");
    }

    public static void setAppLockListener(IAppLockListener appLockListener) {
        ModuleAppLockManager.appLockListener = appLockListener;
    }

    public static void setAppLockInterceptor(IAppLockInterceptor appLockInterceptor) {
        ModuleAppLockManager.appLockInterceptor = appLockInterceptor;
    }

    public static void clearPassword() {
        LockPatternUtils.clearLockPattern();
    }

    /**
     * Creates the files directory if it is missing. It then stores absolute paths of the form
     * filesDir/gestureold and filesDir/gesturenew.
     */
    private static void initFileDir(Context context) {
        File fileman = context.getFilesDir();
        if (!fileman.exists()) {
            fileman.mkdirs();
        }
        mGesturePassOldName = fileman.getAbsolutePath() + File.separator + "gestureold";
        mGesturePassNewName = fileman.getAbsolutePath() + File.separator + "gesturenew";
    }
}
