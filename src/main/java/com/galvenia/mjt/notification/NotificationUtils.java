/*
 * Builds and posts system notifications through a chainable object that wraps a Context. On
 * Android O and later the constructor first registers three notification channels. The setters
 * store options in fields. getNotification, sendNotification and sendNotificationCompat read those
 * fields through one of two private builders, OR in any extra flags, and then either return the
 * Notification or post it under an id. Options stay on the instance until set again, so settings
 * from one send carry into the next. getManager lazily fetches and caches the NotificationManager
 * that every post, cancel and channel registration goes through.
 */
package com.galvenia.mjt.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.galvenia.librarycommonui.utils.RomUtil;
import com.galvenia.mjt.R;

public class NotificationUtils extends ContextWrapper {

    private static final String CHANNEL_ID_MUTE = "状态通知";
    private static final String CHANNEL_NAME_MUTE = "状态通知";
    private static final String CHANNEL_ID = "新消息通知";
    private static final String CHANNEL_NAME = "新消息通知";
    private static final String CHANNEL_INCALL_ID = "电话通知";
    private static final String CHANNEL_INCALL_NAME = "电话通知";

    private NotificationManager mManager;
    private boolean ongoing = false;
    private RemoteViews remoteViews = null;
    private PendingIntent intent = null;
    private PendingIntent deleteIntent = null;
    /**
     * An empty or null ticker counts as unset; the builders apply it only when it is non-empty.
     */
    private String ticker = "";
    private int priority = NotificationCompat.PRIORITY_DEFAULT;
    private boolean onlyAlertOnce = false;
    /**
     * 0 counts as unset and leaves the builder's own timestamp in place.
     */
    private long when = 0;
    private Uri sound = null;
    /**
     * 0 applies no defaults; a nonzero mask such as Notification.DEFAULT_ALL is passed on to
     * setDefaults.
     */
    private int defaults = 0;
    /**
     * Besides giving the vibration, null versus non-null picks the channel on O and later: null
     * posts to the mute channel, and any array posts to the alerting one.
     */
    private long[] pattern = null;
    /**
     * Extra bits ORed into Notification.flags after the build; null or an empty array adds
     * nothing.
     */
    private int[] flags;

    public NotificationUtils(Context base) {
        super(base);
        // Channels exist only from Android O, so older systems skip registration entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Alerting channel, used whenever a vibration pattern is set: lights, a 0 ms delay then
        // 500 ms of vibration, and content hidden on the lock screen. Re-registering an ID that
        // already exists leaves most of its settings, such as sound and vibration, as first
        // created, so edits here may not reach existing installs.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.canBypassDnd();//可否绕过，请勿打扰模式
        notificationChannel.enableLights(true);//闪光
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏显示通知
        notificationChannel.setLightColor(Color.RED);//指定闪光是的灯光颜色
        notificationChannel.canShowBadge();//桌面laucher消息角标
        notificationChannel.enableVibration(true);//是否允许震动
        notificationChannel.getAudioAttributes();//获取系统通知响玲声音配置
        notificationChannel.getGroup();//获取通知渠道组
        notificationChannel.setBypassDnd(true);//设置可以绕过，请勿扰模式
        notificationChannel.setVibrationPattern(new long[]{0, 500});//设置震动模式
        notificationChannel.shouldShowLights();//是否会闪光
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // When RomUtil.isSamsung() is true, the launcher badge is turned off for this channel;
            // the same check repeats for the other two channels.
            if (RomUtil.isSamsung()) {
                notificationChannel.setShowBadge(false);
            }
        }

        getManager().createNotificationChannel(notificationChannel);

        // Silent channel, used when no vibration pattern is set: lights and vibration are off, and
        // setSound(null, null) removes the default tone.
        NotificationChannel notificationChannelMute = new NotificationChannel(CHANNEL_ID_MUTE, CHANNEL_NAME_MUTE, NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannelMute.canBypassDnd();//可否绕过，请勿打扰模式
        notificationChannelMute.enableLights(false);//闪光
        notificationChannelMute.enableVibration(false);//是否允许震动
        notificationChannelMute.getGroup();//获取通知渠道组
        notificationChannelMute.setBypassDnd(true);//设置可以绕过，请勿扰模式
        notificationChannelMute.setVibrationPattern(new long[]{0});//设置震动模式
        notificationChannelMute.setSound(null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RomUtil.isSamsung()) {
                notificationChannelMute.setShowBadge(false);
            }
        }
        getManager().createNotificationChannel(notificationChannelMute);

        // High importance lets notifications on this channel make sound and appear as heads-up
        // alerts.
        NotificationChannel notificationCallChannel = new NotificationChannel(CHANNEL_INCALL_ID, CHANNEL_INCALL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationCallChannel.canBypassDnd();//可否绕过，请勿打扰模式
        notificationCallChannel.enableLights(true);//闪光
        notificationCallChannel.enableVibration(true);//是否允许震动
        notificationCallChannel.getGroup();//获取通知渠道组
        notificationCallChannel.setBypassDnd(true);//设置可以绕过，请勿扰模式
        notificationCallChannel.setVibrationPattern(new long[]{0});//设置震动模式
        notificationCallChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.link_hang), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RomUtil.isSamsung()) {
                notificationCallChannel.setShowBadge(false);
            }
        }

        getManager().createNotificationChannel(notificationCallChannel);
    }

    public NotificationManager getManager() {
        // Fetched once and cached in mManager, so every later call returns the same manager.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public void clearNotification() {
        // Removes every notification this app has posted, not only those built by this instance.
        getManager().cancelAll();
    }

    /**
     * Builds without posting: on O and later through the channel builder, below O through the
     * compat builder.
     */
    public Notification getNotification(String title, String content, int icon) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notifyBuilder = getChannelNotification(title, content, icon);
            notification = notifyBuilder.build();
        } else {
            NotificationCompat.Builder notifyBuilder = getNotificationCompat(title, content, icon);
            notification = notifyBuilder.build();
        }
        // Flags are only added by OR and never cleared. For example,
        // setFlags(Notification.FLAG_NO_CLEAR, Notification.FLAG_INSISTENT) sets both bits on top
        // of whatever the builder produced, such as FLAG_ONGOING_EVENT from setOngoing(true).
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        return notification;
    }

    public void sendNotification(int id, String title, String content, int icon) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notifyBuilder = getChannelNotification(title, content, icon);
            notification = notifyBuilder.build();
        } else {
            NotificationCompat.Builder notifyBuilder = getNotificationCompat(title, content, icon);
            notification = notifyBuilder.build();
        }

        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        // Posting again with the same id replaces the notification already shown under that id.
        getManager().notify(id, notification);
    }

    /**
     * Always uses the compat builder, so on O and later it posts to CHANNEL_ID whether or not a
     * pattern is set, and neither the delete intent nor the pattern is attached.
     */
    public void sendNotificationCompat(int id, String title, String content, int icon) {
        NotificationCompat.Builder notifyBuilder = getNotificationCompat(title, content, icon);
        Notification notification = notifyBuilder.build();

        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        getManager().notify(id, notification);
    }

    /**
     * Fills a compat builder from the stored fields. Each optional value is applied only when set,
     * so the defaults (null, empty ticker, 0) keep the builder's own behaviour.
     */
    private NotificationCompat.Builder getNotificationCompat(String title, String content, int icon) {
        NotificationCompat.Builder notifyBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            notifyBuilder = new NotificationCompat.Builder(getApplicationContext());
            notifyBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setContentText(content);
        notifyBuilder.setSmallIcon(icon);
        notifyBuilder.setPriority(priority);
        notifyBuilder.setOnlyAlertOnce(onlyAlertOnce);
        notifyBuilder.setOngoing(ongoing);
        // Tapping does not dismiss the notification; it stays until it is cancelled or, if it is
        // not ongoing, swiped away.
        notifyBuilder.setAutoCancel(false);

        if (remoteViews != null) {
            // A custom RemoteViews layout replaces the standard title and text layout.
            notifyBuilder.setContent(remoteViews);
        }
        if (intent != null) {
            notifyBuilder.setContentIntent(intent);
        }
        if (ticker != null && ticker.length() > 0) {
            notifyBuilder.setTicker(ticker);
        }
        if (when != 0) {
            notifyBuilder.setWhen(when);
        }
        if (sound != null) {
            notifyBuilder.setSound(sound);
        }
        if (defaults != 0) {
            notifyBuilder.setDefaults(defaults);
        }
        return notifyBuilder;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(String title, String content, int icon) {
        Notification.Builder notifyBuilder;
        // The channel depends on pattern alone: null gives CHANNEL_ID_MUTE, and any array, even an
        // empty one, gives CHANNEL_ID. On O and later the channel's sound and vibration govern the
        // alert, so this choice decides whether the notification makes noise or vibrates.
        if (pattern == null) {
            notifyBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID_MUTE);
        } else {
            notifyBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
        }
        notifyBuilder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(icon)
                .setOngoing(ongoing)
                .setPriority(priority)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setAutoCancel(false);

        if (remoteViews != null) {
            notifyBuilder.setContent(remoteViews);
        }
        if (intent != null) {
            notifyBuilder.setContentIntent(intent);
        }
        if (deleteIntent != null) {
            notifyBuilder.setDeleteIntent(deleteIntent);
        }
        if (ticker != null && ticker.length() > 0) {
            notifyBuilder.setTicker(ticker);
        }
        if (when != 0) {
            notifyBuilder.setWhen(when);
        }
        if (sound != null) {
            notifyBuilder.setSound(sound);
        }
        if (defaults != 0) {
            notifyBuilder.setDefaults(defaults);
        }
        if (pattern != null) {
            notifyBuilder.setVibrate(pattern);
        }

        return notifyBuilder;
    }

    /**
     * 是否常驻通知
     */
    public NotificationUtils setOngoing(boolean ongoing) {
        // Each setter stores its value and returns this, so calls can be chained before a send;
        // values persist on the instance until changed.
        this.ongoing = ongoing;
        return this;
    }

    /**
     * 自定义布局
     */
    public NotificationUtils setContent(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
        return this;
    }

    /**
     * 点击通知时触发的PendingIntent
     */
    public NotificationUtils setContentIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    /**
     * 删除通知时触发的PendingIntent
     */
    public NotificationUtils setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
        return this;
    }

    /**
     * 通知到来时的消息摘要
     */
    public NotificationUtils setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    /**
     * 通知的优先级
     */
    public NotificationUtils setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * 只提醒一次
     */
    public NotificationUtils setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
        return this;
    }

    /**
     * 时间
     */
    public NotificationUtils setWhen(long when) {
        this.when = when;
        return this;
    }

    /**
     * 自定义声音
     */
    public NotificationUtils setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    /**
     * 默认值,全部{@link Notification#DEFAULT_ALL}
     */
    public NotificationUtils setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    /**
     * 自定义震动模式
     */
    public NotificationUtils setVibrate(long[] pattern) {
        this.pattern = pattern;
        return this;
    }

    /**
     * 通知的特性
     */
    public NotificationUtils setFlags(int... flags) {
        // The varargs array is kept as given; calling setFlags() with no arguments stores an empty
        // array, which adds no flags.
        this.flags = flags;
        return this;
    }
}
