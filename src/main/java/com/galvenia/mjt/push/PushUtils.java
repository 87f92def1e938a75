/*
 * Push helpers that share one piece of static state. uploadTokenToServer stores the token and
 * sends it only while a user is logged in. activeApp calls AppManager.autoStart for a logged-in
 * user at most once per 30 * 1000 interval of DateUtil.getRealTime, and only when
 * NotificationService is not already started.
 */
package com.galvenia.mjt.push;

import android.content.Context;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.moduleuser.ModuleUserManager;

public class PushUtils {
    //上次收到push时间
    public static long lastPushTime = 0;
    public static void uploadTokenToServer(String token) {
        // The token is saved whether or not a user is logged in; only the network upload depends
        // on login.
        FullAppSpUtil.getInstanse().setGoogleToken(token);
        Applog.systemOut("--------uploadTokenToServer----- "+ModuleUserManager.isHasLoginedUser());
        if (ModuleUserManager.isHasLoginedUser()) {
            LibraryNetworkManager.networkService.uploadPushToken(token);
        }
    }
    public static void activeApp(Context context) {
        if (!ModuleUserManager.isHasLoginedUser()) {
            Applog.systemOut("------没有登录账号----");
            Applog.info("------没有登录账号----");
            return;
        }

        // A false autoBoot is only logged, and execution goes on to the throttle check.
        if (!ChannelUtil.autoBoot){
            Applog.systemOut("------不能自启动----");
            Applog.info("------不能自启动----");
        }
        // Example: with lastPushTime 100000, a call at 125000 gives 25000, which is not over
        // 30000, so it only logs; a call at 131000 passes and stores a fresh getRealTime reading.
        // The timestamp updates even when the service is already started. The first call passes
        // once getRealTime exceeds 30000, because lastPushTime starts at 0.
        if (DateUtil.getRealTime() - lastPushTime > 30 * 1000) {
            lastPushTime = DateUtil.getRealTime();
            if (!NotificationService.isStarted) {
                AppManager.autoStart();
            } else {
                Applog.systemOut("--------已经启动通知栏------");
                Applog.info("--------已经启动通知栏------");
            }
        } else {
            Applog.systemOut("-----30秒接收一次----");
        }
    }
}
