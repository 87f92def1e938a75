/*
 * Sets up the Umeng channel: initializes the common SDK with the app key and message secret,
 * configures the push agent to show notifications in the foreground, installs click and message
 * handlers that only log around the default behavior, and registers the device. The register
 * callbacks call the shared listener directly, so it must be non-null, as initModule sets it
 * before calling here.
 */
package com.galvenia.librarypush;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class UMengPush {

    private static final String TAG = "UMengPush";

    public static void initUMengPush(Context context) {
        String umengAppKey = "YOUR_UMENG_APP_KEY";
        String umengMessageSecret = "YOUR_UMENG_MESSAGE_SECRET";

        // Uses the fixed channel name "Umeng" and the phone device type.
        UMConfigure.init(context, umengAppKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, umengMessageSecret);
        // 获取消息推送实例
        final PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setEnableForground(context, true);
        mPushAgent.setNotificaitonOnForeground(true);
        mPushAgent.setMuteDurationSeconds(3);
        String packageName = context.getPackageName();
        Log.i(TAG, "initUMengPush packagename:" + packageName);
        // Passes the package name logged above as the resource package.
        mPushAgent.setResourcePackageName(packageName);
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // Only logs; a custom notification action does nothing else here.
                Log.i(TAG, "dealWithCustomAction");
            }
        });
        mPushAgent.setMessageHandler(new UmengMessageHandler() {

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                Log.i(TAG, "getNotification raw:" + uMessage.getRaw());
                // Logs the raw message, then builds the notification the default handler would.
                return super.getNotification(context, uMessage);

            }
        });

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LibraryPushManager.pushListener.onRegisterSuccess(deviceToken);
                Log.i(TAG, "register success token：-------->  " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Both failure strings reach the listener unchanged.
                LibraryPushManager.pushListener.onRegisterFail(s, s1);
                Log.e(TAG, "register failure" +
                        ":s:" + s + ",s1:" + s1);
            }
        });

    }

}
