/*
 * Picks one push channel and starts its registration, storing the caller's listener in a static
 * field that every channel's callbacks read to report tokens, failures and messages. initModule
 * does its work only on the first call, and later calls change nothing, even with another
 * listener. The checks run in order, only the first match registers, and Umeng is the fallback.
 * The Huawei and Xiaomi branches register only from the main process.
 */
package com.galvenia.librarypush;

import android.app.ActivityManager;
import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class LibraryPushManager {
    public static IPushListener pushListener;
    private static boolean isInit;
    private static HuaweiApiClient client;

    public static void initModule(Context context, IPushListener iPushListener) {
        if (!isInit) {
            isInit = true;
            LibraryPushManager.pushListener = iPushListener;
            if (RomUtil.isEmui()) {
                System.out.println("-----push---huawei----");
                if (shouldInit(context)) {
                    initHWPush(context.getApplicationContext());
                }
            } else if (RomUtil.isMiui()) {
                System.out.println("-----push---xiaomi----");
                if (shouldInit(context)) {
                    MiPushClient.registerPush(context.getApplicationContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
                }
            } else if (RomUtil.isOppo()) {
                System.out.println("-----push---oppo----");
                OppPush.register(context);
            } else {
                System.out.println("-----push---umeng----");
                UMengPush.initUMengPush(context);
            }
        }
    }

    /**
     * Builds the HMS client with the push API, connects asynchronously and asks for a token once
     * connected; a failed connection is reported to the listener with the result text and an empty
     * second string.
     */
    private static void initHWPush(Context context) {
        client = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected() {
                        getToken();
                    }

                    @Override
                    public void onConnectionSuspended(int errCode) {
                        // HMS连接中断
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // HMS连接失败
                        pushListener.onRegisterFail(result.toString(), "");
                    }
                }).build();
        client.connect();
    }

    private static void getToken() {
        // The await call blocks, so it runs on a new thread; its result is not read here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiPush.HuaweiPushApi.getToken(client).await();
            }
        }).start();
    }

    /**
     * 判断应用是否为主进程
     */
    private static boolean shouldInit(Context context) {
        // Returns true only when a running process has this pid and a name equal to the package
        // name; for example a process named after the package with a ":push" suffix gets false, so
        // that process skips registration.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
