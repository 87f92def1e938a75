/*
 * Background service that owns the app's persistent status notification and handles app-wide
 * EventBus events. onCreate does full setup only when the database is already initialised, or when
 * a logged-in user exists and the channel allows auto boot; otherwise the service stays inert, and
 * isNormalCreate makes onDestroy skip cleanup. Full setup registers for events, shows the
 * notification and starts SIP and IM unless the user has logged out. From then on,
 * ShowNotificationEvent type codes drive NotificationShow updates, and the cached flags and
 * statuses prevent redundant redraws and removals. Other handlers reopen the main UI on a forced
 * logout, refresh configuration on an IP change and send call-result IM messages.
 */
package com.galvenia.mjt.notification;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.RxTimerManager;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.AutoStartNotificationEvent;
import com.galvenia.libraryeventbus.event.ChangeMessageFragmentTitleEvent;
import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.libraryeventbus.event.HandFreeTurnONEvent;
import com.galvenia.libraryeventbus.event.IpChangeEvent;
import com.galvenia.libraryeventbus.event.SendCallEvent;
import com.galvenia.libraryeventbus.event.ShowNotificationEvent;
import com.galvenia.mjt.R;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.event.MessageClearEvent;
import com.galvenia.mjt.sp.FullUserSpUtil;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.channel.xyt.MessageDistructCheck;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.event.InCallViewDestroyEvent;
import com.galvenia.modulesipui.ModuleSipUIManager;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.ModuleUserUIManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationService extends Service {

    private static final String TAG = "NotificationService";
    /**
     * Main-looper handler created in normalCreate, so it is null when setup never ran. It carries
     * only the delayed IM content updates, which type 2 cancels.
     */
    private Handler handler;
    /**
     * Time of the last accepted type-1 event, used for the 500 ms throttle.
     */
    private long lastLoadTime = 0;
    /**
     * Static, so other classes can read it. onStartCommand sets it and onDestroy clears it.
     */
    public static boolean isStarted = false;
    /**
     * True while no IM content notification is shown, so removeXmppContentNotification is called
     * only when something is actually displayed.
     */
    private boolean xmppContentNull = true;
    /**
     * Same role for the call notifications that types 5 to 8 show and type 9 removes.
     */
    private boolean sipContentNull = true;


    private NotificationShow notificationShow;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Last IM status passed to updateXmppNotification. It starts at 0, so a first reported status
     * of 0 is never drawn.
     */
    private int notify_im_status;
    /**
     * Last SIP status drawn. As with the IM status, it starts at 0.
     */
    private int notify_sip_status;

    /**
     * Set only at the end of normalCreate. onDestroy relies on it so that it does not unregister
     * or delete a notification that was never set up.
     */
    private boolean isNormalCreate = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Applog.info("----NotificationService --onCreate---- " + DBManager.isInit);
        Applog.systemOut("----NotificationService --onCreate---- " + DBManager.isInit);
        // When neither branch runs setup, the service is left with no handler, no bus registration
        // and no notification.
        if (DBManager.isInit) {
            normalCreate();
        } else {
            if (ModuleUserManager.isHasLoginedUser() && ChannelUtil.autoBoot) {
                Applog.info("---NotificationService---自启动---尝试登录--- ");
                Applog.systemOut("---NotificationService---自启动---尝试登录--- ");
                AppManager.autoStart();
                normalCreate();
            }
        }

    }

    private void normalCreate() {
        handler = new Handler(getMainLooper());
        // From here the @Subscribe methods receive events. The matching unregister happens in
        // onDestroy only when isNormalCreate is true.
        EventBusUtil.register(this);

        notificationShow = new NotificationShow(this);

        if (ChannelUtil.isShowNotify) {
            this.notificationShow.showNotification();
        }

        // When the user is logged out, SIP and IM are not started. Their login flags are reset
        // instead, and the message title is told the IM side is offline.
        if (!UserSpUtil.getInstanse().getLogout()) {
            ModuleSipUIManager.startSip();
            ModuleIMUIManager.startIM();
        } else {
            ModuleIMManager.isLogin = false;
            ChangeMessageFragmentTitleEvent.post(new ChangeMessageFragmentTitleEvent(false));
            ModuleSipManager.isSipRegisted = false;
        }

        if (ChannelUtil.action_sms) {
            ModuleSmsUIManager.startSms();
        }
        isNormalCreate = true;
        // Cancels the interval timer keyed by this class's simple name. onDestroy cancels the same
        // key again.
        RxTimerManager.getInstance().getRxTimer(this.getClass().getSimpleName()).cancelInterval();
    }

    /**
     * 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
     */
    private static final int CHECK_MILLIS = 10 * 60 * 1000;

    private void checkAliveLater(long timeMillis) {
        checkAlive();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Applog.info("----NotificationService --onStartCommand---- " + isStarted);
        Applog.systemOut("----NotificationService --onStartCommand---- " + isStarted);
        if (!isStarted) {
            isStarted = true;
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Restarts the service unless the user is logged out. If the service is already running,
     * startService only delivers another onStartCommand.
     */
    private void checkAlive() {
        Applog.systemOut("--NotificationService--" + "checkAlive" + "--" + UserSpUtil.getInstanse().getLogout());
        Applog.info("--NotificationService--" + "checkAlive" + "--" + UserSpUtil.getInstanse().getLogout());
        if (UserSpUtil.getInstanse().getLogout())
            return;
        startService(new Intent(this, NotificationService.class));
    }

    /**
     * Returns true when the given string contains the class name of any running service. The match
     * is a substring test, so passing a fully qualified name matches that class.
     */
    public boolean isRunService(Context context, String service) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : list) {
            if (service.contains(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Applog.info("----NotificationService --onDestroy---- " + isNormalCreate);
        Applog.systemOut("----NotificationService --onDestroy---- " + isNormalCreate);
        if (isNormalCreate) {
            EventBusUtil.unregister(this);
            if (ChannelUtil.isShowNotify) {
                notificationShow.deleteNotification();
            }
            RxTimerManager.getInstance().getRxTimer(this.getClass().getSimpleName()).cancelInterval();
        }
        // Cleared whether or not setup ran, so the next start is treated as fresh.
        isStarted = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoStartNotificationEvent(AutoStartNotificationEvent autoStartNotificationEvent) {
        Applog.info("--------handleAutoStartNotificationEvent-------");
        Applog.systemOut("--------handleAutoStartNotificationEvent-------");
        this.notificationShow.aotoStartNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowNotificationEvent(ShowNotificationEvent showNotificationEvent) {
        // Type codes: 1 shows IM content, 2 removes it, 3 is IM status, 4 is SIP status, 5 to 8
        // show call notifications, 9 removes them and 10 deletes the whole notification. Any other
        // value does nothing.
        int type = showNotificationEvent.getType();
        Applog.systemOut("------handleShowNotificationEvent--- type" + type);
        Applog.info("------handleShowNotificationEvent--- type" + type);
        switch (type) {
            case 1:
                // Accepts a type 1 only if more than 500 ms have passed since the last accepted
                // one. For events at 0, 300 and 700 ms, the one at 300 is dropped because 300 is
                // not above 500, and the one at 700 is accepted. Dropped events are lost, not
                // queued.
                if (DateUtil.getRealTime() - lastLoadTime > 500) {
                    lastLoadTime = DateUtil.getRealTime();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ChannelUtil.isShowNotify) {
                                // The flag flips only when the delayed update runs, so a type 2
                                // that arrives before then cancels this update instead.
                                xmppContentNull = false;
                                notificationShow.updateXmppContentNotification(showNotificationEvent.getPendingIntent(), showNotificationEvent.getContent());
                            }
                        }
                    }, 500);
                }
                break;
            case 2:
                // Removes every pending runnable on this handler, which discards any delayed
                // type-1 update that has not yet run. Content is then removed only if it is
                // actually shown.
                handler.removeCallbacksAndMessages(null);
                if (ChannelUtil.isShowNotify && !xmppContentNull) {
                    xmppContentNull = true;
                    notificationShow.removeXmppContentNotification();
                }
                break;
            case 3:
                //过滤连续IM断开连接问题
                if (ChannelUtil.isShowNotify) {
                    int XmppStatus = showNotificationEvent.getXmppStatus();

                    Applog.systemOut(TAG + " handleShowNotificationEvent XmppStatus:" + XmppStatus + " notify_im_status:" + notify_im_status);
                    Applog.info(TAG + " handleShowNotificationEvent XmppStatus:" + XmppStatus + " notify_im_status:" + notify_im_status);

                    // Redraws only on a change, which filters repeated disconnect reports.
                    if (notify_im_status != XmppStatus) {
                        this.notificationShow.updateXmppNotification(showNotificationEvent.getXmppStatus());
                        notify_im_status = XmppStatus;
                    }
                    if (XmppStatus == 1) {
                        clearMessage();
                    }

                }
                break;
            case 4:
                if (ChannelUtil.isShowNotify) {
                    int sipStatus = showNotificationEvent.getSipStatus();
                    Applog.systemOut(TAG + " handleShowNotificationEvent sipStatus" + sipStatus + " notify_sip_status " + notify_sip_status);
                    Applog.info(TAG + " handleShowNotificationEvent sipStatus" + sipStatus + " notify_sip_status " + notify_sip_status);
                    // A SIP status of -1 makes the IM connection ping its server, even when that
                    // status is already drawn.
                    if (sipStatus == -1) {
                        ModuleIMManager.connectService.pingMyServer();
                    }
                    if (sipStatus != notify_sip_status) {
                        this.notificationShow.updateSipNotification(sipStatus);
                        notify_sip_status = sipStatus;
                    }
                }
                break;
            case 5:
                if (ChannelUtil.isShowNotify) {
                    // Cases 5 to 8 each mark call content as shown, so that a later type 9 will
                    // remove it.
                    sipContentNull = false;
                    notificationShow.updateSipCallingNotification();
                }
                break;
            case 6:
                if (ChannelUtil.isShowNotify) {
                    sipContentNull = false;
                    notificationShow.updateSipIncomingCallNotification();
                }
                break;
            case 7:
                if (ChannelUtil.isShowNotify) {
                    sipContentNull = false;
                    notificationShow.updateSipConfirmNotification();
                }
                break;
            case 8:
                if (ChannelUtil.isShowNotify) {
                    sipContentNull = false;
                    notificationShow.updateMissCallNotification(showNotificationEvent.getContentValues());
                }
                break;
            case 9:
                if (ChannelUtil.isShowNotify) {
                    // Type 9 keeps the call notification while the main call session is active. It
                    // is removed when there is no session or the session is inactive, and only if
                    // call content is shown.
                    if (ModuleSipManager.mainCallSession != null) {
                        if (!ModuleSipManager.mainCallSession.isActive()) {
                            if (!sipContentNull) {
                                sipContentNull = true;
                                notificationShow.removeSipContentNotification();
                            }
                        }

                    } else {
                        if (!sipContentNull) {
                            sipContentNull = true;
                            notificationShow.removeSipContentNotification();
                        }
                    }

                }
                break;
            case 10:
                if (ChannelUtil.isShowNotify) {
                    Applog.info("-------deleteNotification----- ");
                    Applog.systemOut("-------deleteNotification----- ");
                    // Deletes the persistent notification outright, as onDestroy does. The cached
                    // flags and statuses are left unchanged.
                    this.notificationShow.deleteNotification();
                }
                break;
            default:
                break;
        }
    }

    private void clearMessage() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExceptionLogout(ExceptionLogoutEvent event) {
        String key = event.getKey();
        Applog.systemOut("-------handleExceptionLogout-------- " + key);
        Applog.info("-------handleExceptionLogout-------- " + key);
        // Closes the in-call view before the main UI is opened.
        InCallViewDestroyEvent.post(new InCallViewDestroyEvent());
        // Opens the activity for this action with a boolean extra, named by the event's key and
        // set to true. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
        // context.
        Intent intent = new Intent("com.galvenia.mjt.mainui");
        intent.putExtra(key, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleIpChange(IpChangeEvent ipChangeEvent) {
        ModuleUserUIManager.initUserIconModuleConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageClear(MessageClearEvent clearEvent) {
        // Acts only when the time since the stored clear date has reached the check interval. With
        // an interval of 3,600,000, a last clear at 1,000 and the time now at 3,601,000, the
        // difference is exactly 3,600,000, which meets the >= test.
        if (DateUtil.getRealTime() - FullUserSpUtil.getInstanse().getClearMessageDate() >= MessageDistructCheck.getMessageDistructCheckTime()) {
            clearMessage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHandFreeTurnONEvent(HandFreeTurnONEvent handFreeTurnONEvent) {
        Applog.systemOut(TAG + "   handleHandFreeTurnONEvent  id:" + handFreeTurnONEvent.getId() + "  ismutichat:" + handFreeTurnONEvent.isMutiChat());
        // Only one-to-one chats send the hands-free notice. For group chats the event is only
        // logged.
        if (!handFreeTurnONEvent.isMutiChat()) {
            ModuleIMManager.specialMessageService.sendHandFreeTurnOn(handFreeTurnONEvent.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSendCallEvent(SendCallEvent sendCallEvent) {
        int type = sendCallEvent.getType();
        String userid = sendCallEvent.getUserid();
        String selfMsg, friendMsg;
        Applog.systemOut(TAG + "   handleSendCallEvent  userid:" + userid + "  event type:" + type + "  time text:" + sendCallEvent.getTimeText());
        // Types 1, 2 and 4 pass the friend's text before the sender's text. Type 3 passes the
        // texts in the other order, but both are the same formatted duration. Any other type sends
        // nothing.
        if (type == 1) {
            selfMsg = getResources().getString(R.string.me_refuse);
            friendMsg = getResources().getString(R.string.other_refuse);

            ModuleIMManager.callService.sendCallMsg(userid, friendMsg, selfMsg);
        } else if (type == 2) {
            selfMsg = getResources().getString(R.string.me_cancle);
            friendMsg = getResources().getString(R.string.other_cancle);

            ModuleIMManager.callService.sendCallMsg(userid, friendMsg, selfMsg);
        } else if (type == 3) {
            selfMsg = getResources().getString(R.string.call_duration);
            friendMsg = getResources().getString(R.string.call_duration);
            // Fills the format placeholder in call_duration with the event's time text.
            selfMsg = String.format(selfMsg, sendCallEvent.getTimeText());
            friendMsg = String.format(friendMsg, sendCallEvent.getTimeText());

            ModuleIMManager.callService.sendCallMsg(userid, selfMsg, friendMsg);
        } else if (type == 4) {
            selfMsg = getResources().getString(R.string.call_no_resp);
            friendMsg = getResources().getString(R.string.call_not_answered);

            ModuleIMManager.callService.sendCallMsg(userid, friendMsg, selfMsg);
        }
    }
}
