/*
 * A notification listener that turns posted notifications into push requests on the shared
 * LeController. Three mail packages request type 2. Five social apps request type 3, each only
 * when its own digit in the self-defined platform string is '1'. Both paths follow the push
 * settings' switches and the do-not-disturb window. Type-3 pushes are rate-limited: the first
 * notification opens a window and pushes, later ones only raise count, and
 * NotificationCountResetTask reopens the window after selfdefine_space minutes. Static helpers
 * check whether this listener is enabled and open the system screen where the user enables it.
 */
package com.syveria.ble.bluetooth.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.syveria.ble.bluetooth.LeController;
import com.syveria.ble.util.Tools;

import java.util.Date;
import java.util.Timer;

public class MyNotificationService extends NotificationListenerService {

    /**
     * Created lazily when a window opens. NotificationCountResetTask cancels and clears it, so the
     * next window builds a new Timer.
     */
    Timer resetTimer;
    /**
     * Notifications counted in the current window. A value of 1 means the window has just opened.
     * NotificationCountResetTask sets it back on the timer's thread, so both hold this service's
     * lock.
     */
    int count = 0;

    /**
     * 判断通知监听服务是否启动
     * @return
     */
    public static boolean isEnabled(Context context) {
        String pkgName = context.getPackageName();

        // The secure setting lists enabled listener components as flattened names joined by ':'.
        // An empty or null value falls through to false.
        final String flat = Settings.Secure.getString(
                context.getContentResolver(),
                "enabled_notification_listeners");

        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");

            for (int i = 0; i < names.length; i++) {
                // Entries that fail to parse give null and are skipped. Matching the package name
                // alone is enough, so any listener component from this package counts as enabled.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);

                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 启动通知服务
     *
     * @param context
     */
    public static void startNotificationService(Context context) {
        // Only opens the system listener settings screen. The user must enable the listener there,
        // and this method neither waits for that nor checks it.
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    @Override
    public synchronized void onNotificationPosted(StatusBarNotification sbn) {


        Log.e("onNotificationPosted", sbn.getPackageName());
        // Active notifications are fetched and logged only; they do not affect what is pushed.
        StatusBarNotification[] sbns = getActiveNotifications();
        for (int i = 0; i < sbns.length; i++) {
            Log.w("sbn1", sbns[i].getPackageName());
        }


        // Without push settings nothing is pushed for any app, and count is left unchanged.
        if (LeController.INSTANCE.pushInfo == null) {
            Log.e("", "pushInfo=null,return ;");
            return;
        }

        // For mail packages only the email switch and the do-not-disturb check decide. Mail never
        // touches count, so it is not rate-limited.
        if ("com.google.android.gm".equals(sbn.getPackageName()) ||
                "com.android.email".equals(sbn.getPackageName()) ||
                "com.htc.android.mail".equals(sbn.getPackageName())) {

            if ("Y".equals(LeController.INSTANCE.pushInfo.getEmail_switch())) {
                // Dnd_switch "N" skips the quiet-hours check. Any other value, null included,
                // pushes only when Tools.isDND is false for the current time formatted by
                // hhmmFormat.
                if ("N".equals(LeController.INSTANCE.pushInfo.getDnd_switch())) {
                    LeController.INSTANCE.add2PushList(2);
                } else {
                    if (!Tools.isDND(LeController.INSTANCE.pushInfo.getDnd_start(), LeController.INSTANCE.pushInfo.getDnd_end
                            (), LeController.hhmmFormat.format(new Date()))) {
                        LeController.INSTANCE.add2PushList(2);
                    }
                }
            }
        } else if ("com.sina.weibo".equals(sbn.getPackageName()) && "1".equals(LeController.INSTANCE.pushInfo
                .getSelfdefine_platform().charAt(0) + "")

                || "com.tencent.mm".equals(sbn.getPackageName()) && "1".equals(LeController.INSTANCE.pushInfo
                .getSelfdefine_platform().charAt(1) + "")

                || "jp.naver.line.android".equals(sbn.getPackageName()) && "1".equals(LeController.INSTANCE
                .pushInfo
                .getSelfdefine_platform().charAt(2) + "")

                || "com.facebook.katana".equals(sbn.getPackageName()) && "1".equals(LeController.INSTANCE
                .pushInfo
                .getSelfdefine_platform().charAt(3) + "")

                || "com.twitter.android".equals(sbn.getPackageName()) && "1".equals(LeController.INSTANCE
                .pushInfo
                .getSelfdefine_platform().charAt(4) + "")) {


            // Reached when the package matches one of the five apps and that app's index in
            // selfdefine_platform holds '1'. For example, "01000" enables only com.tencent.mm.
            if ("N".equals(LeController.INSTANCE.pushInfo.getSelfdefine_switch())) {
                Log.e("", "Selfdefine_switch=false,return ...");
                return;
            }

            // A selfdefine_switch that is neither "N" nor "Y" skips the quiet-hours block entirely
            // and goes straight to counting.
            if ("Y".equals(LeController.INSTANCE.pushInfo.getSelfdefine_switch())) {
                // Here any Dnd_switch other than "N" applies isDND. A time inside the window drops
                // the notification before it is counted.
                if (!"N".equals(LeController.INSTANCE.pushInfo.getDnd_switch())) {
                    if (Tools.isDND(LeController.INSTANCE.pushInfo.getDnd_start(), LeController.INSTANCE.pushInfo
                            .getDnd_end(), LeController.hhmmFormat.format(new Date()))) {
                        return;
                    }
                }
            }

            // count is raised before the interval is checked. With an interval of 0, the else
            // branch sets it straight back to 0.
            count++;
            Log.i("", "NNNNNNNNNNNN" + count);
            // selfdefine_space is a number of minutes and must parse as an integer. With 5, the
            // first notification pushes and schedules a reset after 5 * 60 * 1000 = 300000 ms; the
            // 2nd, 3rd and later ones in that window only raise count.
            if (Integer.parseInt(LeController.INSTANCE.pushInfo.getSelfdefine_space()) > 0) {

                if (count == 1) {
                    LeController.INSTANCE.add2PushList(3);

                    // Reuses an existing Timer if one is present. After a reset it is null, so a
                    // fresh one is made for the new window.
                    if (resetTimer == null) {
                        resetTimer = new Timer();
                    }

                    resetTimer.schedule(new NotificationCountResetTask(this), Integer
                            .parseInt(LeController
                                    .INSTANCE.pushInfo.getSelfdefine_space()) * 60 * 1000);
                }

                Log.i("", "WWWWWWW");
            } else {
                // With no interval, every matching notification is pushed and count stays at 0.
                count = 0;
                LeController.INSTANCE.add2PushList(3);
            }


        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removal is only logged; it changes neither count nor the push list.
        Log.e("onNotificationRemoved", sbn.getPackageName());
        StatusBarNotification[] sbns = getActiveNotifications();
        for (int i = 0; i < sbns.length; i++) {
            Log.w("sbn2", sbns[i].getPackageName());
        }
    }
}
