/*
 * Runs the SIP call screen for one-to-one and multi-party calls, keeping it visible and lit over
 * the lock screen while a call is up. A call-state listener registered with ModuleSipManager
 * drives everything: onMultiCall picks the layout and binds views, and onUpdateCallView feeds
 * numeric state codes to updateUI, which switches controls, timers, wake lock and call events.
 * Button clicks, volume keys, headset and home-key broadcasts and EventBus events go back to the
 * SIP service, the proximity manager and a floating-window service that is started when the screen
 * leaves the foreground mid-call. Shared fields such as callTo, isIncoming, isCalling and
 * callState carry state between these callbacks. Multi-party participants live in datas, fetched
 * once from the network, then edited by push events and the member picker, and drawn into a fixed
 * grid of nine slots.
 */
package com.galvenia.modulesipui.incall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.ForbidScreenShotActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.event.HandFreeMsgComingEvent;
import com.galvenia.libraryeventbus.event.HandFreeTurnONEvent;
import com.galvenia.libraryeventbus.event.MultiCallEvent;
import com.galvenia.libraryeventbus.event.SendCallEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.RoomCallUserInfoBean;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.ISearchUsersCallback;
import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.OnCallStateChangeListener;
import com.galvenia.modulesip.event.ShowSipVolumeUIEvent;
import com.galvenia.modulesipui.FloatView.FloatViewService;
import com.galvenia.modulesipui.R;
import com.galvenia.modulesipui.dialog.SipStateTipsDialog;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

/**
 * 通话界面
 */

public class InCallActivity extends ForbidScreenShotActivity {

    private final static String TAG = InCallActivity.class.getSimpleName();

    /**
     * All view fields are looked up in initView, which only runs from the listener's onMultiCall
     * callback after setContentView, so they stay null until the SIP module has reported the call
     * type.
     */
    private View inCallControls, inCallAnswerControls;
    private ImageView img_mute, img_handsfree, iv_volume, iv_hide_incall;
    private TextView contact_name_display_name;
    private View endcall, answercall;
    private TextView call_status_text;
    private Chronometer elapsedTime;
    private InnerRecevier innerReceiver;
    /**
     * Set to true by getDisplayName when the matching friend record has hidden == 1;
     * showSystemCallDialog then returns without offering the system dialer.
     */
    private boolean isHidden = false;
    /**
     * Wall-clock start of the connected call, from DateUtil.getRealTime() at state 104; it stays 0
     * until then and is handed to the floating-window service as an extra.
     */
    private long callStart = 0;
    /**
     * Non-null exactly while this activity has a floating-window service started, so it also acts
     * as the guard that makes repeated start and stop calls no-ops.
     */
    private Intent floatIntent;
    /**
     * Built at most once by showSystemCallDialog and never reset to null; while it is showing,
     * delayedQuit returns without finishing the activity.
     */
    private TipsDialog systemCallTipsDialog;
    private SipStateTipsDialog sipStateTipsDialog;
    /**
     * Main-looper handler used for the delayed finish in delayedQuit and for hiding the volume
     * icon.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CallProximityManager proximityManager;
    /**
     * True unless hands-free is on; onResume re-applies it so the proximity sensor stays off while
     * the speaker is in use.
     */
    private boolean isActiveProximity = true;
    /**
     * Set to true only by state 101; it decides whether the end-call button and state 105 send
     * call events and whether volume keys silence the ring.
     */
    private boolean isIncoming = false;
    private Context context;
    /**
     * Number last passed to onUpdateCallView; it is the lookup key for friends and local contacts,
     * the target of the system dial, and, for multi-party calls, the room number compared in
     * handleMultiCall and used to fetch participants.
     */
    private String callTo;
    /**
     * Becomes true at state 104; it decides whether the end button sends code 3 or 2, whether Back
     * or Home starts the floating window, and whether volume keys are still captured.
     */
    private boolean isCalling = false;
    /**
     * Acquired when an incoming call arrives (state 101) and released in delayedQuit and
     * destroy_2.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 多方通话相关
     */
    private static final int REQUES_ADD_MENMBERS_MULTICALL = 101;
    /**
     * Set by onMultiCall before the layout is chosen, because initView, updateIcon, updateUI and
     * the click handlers all branch on it.
     */
    private boolean isMultiCall = false;
    /**
     * Each array holds nine entries, indexes 0 to 8 mapped to the grid ids 11–14, 21–24 and 31, so
     * showMultiUsersUI can address a slot by participant position.
     */
    private TextView[] tv_multicalls;
    private CircleImageView[] iv_multicalls;
    private View[] v_multicalls;
    /**
     * Filled from the first participant record rendered while roomId is still null; roomId is the
     * target of the multi-party hands-free event and the room passed to the member picker.
     */
    private String roomId, roomJid;
    /**
     * Null until getRoomCallUserInfo answers; afterwards push events and the member picker result
     * add to it and remove from it in place.
     */
    private List<RoomCallUserInfoBean> datas; //多方通话用户信息
    private View v_multi_call_in, v_multi_call_out;
    /**
     * Last isOuter value passed to getMultiCallInfo, reused by updateMutiCallInfo so a push-driven
     * redraw keeps or omits the add slot as before.
     */
    private boolean isShowAdd = false;
    /**
     * Set at state 102 and compared against the end time at state 105 to choose between call-event
     * codes 4 and 1.
     */
    private long startTime = 0;

    /**
     * Supplies the lifecycle provider that delayDismiss binds its timer to, so the timer is
     * dropped at DESTROY.
     */
    public LifecycleProvider<ActivityEvent> getNaviLifecycle() {
        return NaviLifecycle.createActivityLifecycleProvider(this);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the delayDismiss callback can check whether the activity is already destroyed
        // before calling finish.
        context = this;
        init();
    }

    private void init() {
        Window window = this.getWindow();
        // These four window flags let the call screen appear above the keyguard, turn the display
        // on and keep it on for as long as the activity is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //原生顶部沉浸
        StatusBarCompat.translucentStatusBar(this, true);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP lights the screen the moment state 101 acquires the lock;
        // ON_AFTER_RELEASE keeps it lit briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "com.galvenia.mjt.module.incall.InCallActivity");
        // Without reference counting, one release undoes any number of acquires; both release
        // sites also check isHeld first.
        wakeLock.setReferenceCounted(false);

        // Tracking starts here and is stopped in destroy_2; in between, updateProximitySensorMode
        // switches the sensor on and off with resume, pause and hands-free.
        proximityManager = new CallProximityManager(this, null);
        proximityManager.startTracking();

        // From here on the SIP module drives the screen: onMultiCall must run first to build the
        // views that the other callbacks touch.
        ModuleSipManager.registerOnCallStateChangeListener(new OnCallStateChangeListener() {
            @Override
            public void onUpdateCallView(int code, String number) {
                Applog.systemOut("------onUpdateCallView--- " + code + " " + number);
                Applog.info("------onUpdateCallView--- " + code + " " + number);
                // callTo is stored before updateIcon and updateUI because both read it, directly
                // or through getDisplayName and getRoomCallInfo.
                callTo = number;
                updateIcon();
                updateUI(code, number);
            }

            @Override
            public void shouldCloseView() {
                Applog.systemOut("-------shouldCloseView----");
                Applog.info("-------shouldCloseView----");
                // delayedQuit hides views and posts to the handler, so the close request is moved
                // onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        delayedQuit();
                    }
                });
            }

            @Override
            public void shouldShowSystemCallView() {
                showSystemCallDialog();
            }

            @Override
            public void onMultiCall(boolean isMultiCall) {
                // The field is set before setContentView and initView because both the layout
                // choice and initView's grid binding depend on it.
                InCallActivity.this.isMultiCall = isMultiCall;
                if (isMultiCall) {  //多方通话
                    setContentView(R.layout.activity_incall_multi);
                } else {
                    setContentView(R.layout.activity_incall);
                }
                initView();
            }
        });
        // Paired with onCallViewClosed in destroy_2.
        ModuleSipManager.sipFunctionServiceImp.onCallViewOpened(InCallActivity.this);
    }

    private void initView() {
        contact_name_display_name = (TextView) findViewById(R.id.contact_name_display_name);
        call_status_text = (TextView) findViewById(R.id.call_status_text);
        elapsedTime = (Chronometer) findViewById(R.id.elapsedTime);

        inCallControls = findViewById(R.id.inCallControls);
        // ic_endcall hangs up from the in-call controls, while img_endcall on the answer controls
        // refuses an incoming call.
        ic_endcall = findViewById(R.id.ic_endcall);
        img_mute = (ImageView) findViewById(R.id.img_ic_mute);
        iv_hide_incall = (ImageView) findViewById(R.id.iv_hide_incall);
        img_handsfree = (ImageView) findViewById(R.id.img_ic_Handsfree);

        inCallAnswerControls = findViewById(R.id.inCallAnswerControls);
        endcall = findViewById(R.id.img_endcall);
        answercall = findViewById(R.id.img_answercall);
        iv_volume = (ImageView) findViewById(R.id.iv_volume);

        //更新头像
        updateIcon();

        Applog.info("----------InCallActivity------- " + isMultiCall);
        if (isMultiCall) {
            // The grid has exactly nine slots; showMultiUsersUI caps the participant count at 9 to
            // match.
            v_multicalls = new View[9];
            iv_multicalls = new CircleImageView[9];
            tv_multicalls = new TextView[9];
            v_multicalls[0] = findViewById(R.id.v_multicall_11);
            v_multicalls[1] = findViewById(R.id.v_multicall_12);
            v_multicalls[2] = findViewById(R.id.v_multicall_13);
            v_multicalls[3] = findViewById(R.id.v_multicall_14);
            v_multicalls[4] = findViewById(R.id.v_multicall_21);
            v_multicalls[5] = findViewById(R.id.v_multicall_22);
            v_multicalls[6] = findViewById(R.id.v_multicall_23);
            v_multicalls[7] = findViewById(R.id.v_multicall_24);
            v_multicalls[8] = findViewById(R.id.v_multicall_31);

            iv_multicalls[0] = (CircleImageView) findViewById(R.id.iv_multicall_11);
            iv_multicalls[1] = (CircleImageView) findViewById(R.id.iv_multicall_12);
            iv_multicalls[2] = (CircleImageView) findViewById(R.id.iv_multicall_13);
            iv_multicalls[3] = (CircleImageView) findViewById(R.id.iv_multicall_14);
            iv_multicalls[4] = (CircleImageView) findViewById(R.id.iv_multicall_21);
            iv_multicalls[5] = (CircleImageView) findViewById(R.id.iv_multicall_22);
            iv_multicalls[6] = (CircleImageView) findViewById(R.id.iv_multicall_23);
            iv_multicalls[7] = (CircleImageView) findViewById(R.id.iv_multicall_24);
            iv_multicalls[8] = (CircleImageView) findViewById(R.id.iv_multicall_31);

            tv_multicalls[0] = (TextView) findViewById(R.id.tv_multicall_11);
            tv_multicalls[1] = (TextView) findViewById(R.id.tv_multicall_12);
            tv_multicalls[2] = (TextView) findViewById(R.id.tv_multicall_13);
            tv_multicalls[3] = (TextView) findViewById(R.id.tv_multicall_14);
            tv_multicalls[4] = (TextView) findViewById(R.id.tv_multicall_21);
            tv_multicalls[5] = (TextView) findViewById(R.id.tv_multicall_22);
            tv_multicalls[6] = (TextView) findViewById(R.id.tv_multicall_23);
            tv_multicalls[7] = (TextView) findViewById(R.id.tv_multicall_24);
            tv_multicalls[8] = (TextView) findViewById(R.id.tv_multicall_31);

            v_multi_call_in = findViewById(R.id.v_multi_call_in);
            v_multi_call_out = findViewById(R.id.v_multi_call_out);
        }

        // Every button shares one listener that dispatches on the view id.
        iv_hide_incall.setOnClickListener(onClickListener);
        endcall.setOnClickListener(onClickListener);
        answercall.setOnClickListener(onClickListener);
        ic_endcall.setOnClickListener(onClickListener);
        img_mute.setOnClickListener(onClickListener);
        img_handsfree.setOnClickListener(onClickListener);
        // The selected flag is the toggle state that onClick and the headset receiver read, so
        // mute and hands-free both start off.
        img_mute.setSelected(false);
        img_handsfree.setSelected(false);
        // Both receivers and the EventBus subscription are undone in destroy_2.
        registerHeadsetPlugReceiver();
        registeInnerRecevier();
        EventBusUtil.register(InCallActivity.this);
    }

    /**
     * 更新头像
     */
    private void updateIcon() {
        // Only the one-to-one layout has icon_call_logo. With an empty callTo or no friend
        // matching the number, the default logo is loaded with Glide; otherwise the user icon
        // service loads the friend's icon, using the default logo as both placeholder and
        // fallback.
        if (!isMultiCall) { //单聊
            ImageView imageView = (ImageView) findViewById(R.id.icon_call_logo);
            if (!TextUtils.isEmpty(callTo)) {
                Friend friendFromPhone = FriendDao.getInstance().getFriendFromPhone(callTo);
                //好友为null 显示默认员工头像
                if (friendFromPhone == null) {
                    Glide.with(this).load(R.drawable.icon_about_logo).into(imageView);
                } else {
                    Drawable defaultDrawable = getResources().getDrawable(R.drawable.icon_about_logo);
                    ModuleUserIconManager.userIconService.loadUserIcon(this, friendFromPhone.getUserId(), friendFromPhone.getDomain(),
                            false, defaultDrawable, defaultDrawable, imageView);
                }
            } else {
                Glide.with(this).load(R.drawable.icon_about_logo).into(imageView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground removes the floating window and clears shouldStartFloat,
        // so a later state 104 does not start it again.
        stopFloatViewService();
        shouldStartFloat = false;
        // Restores the sensor mode chosen by hands-free, since onPause always turns it off.
        proximityManager.updateProximitySensorMode(isActiveProximity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        proximityManager.updateProximitySensorMode(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground during an incoming or connected call starts the floating window;
        // startFloatViewService ignores the call if one is already running.
        if (isIncoming || isCalling) {
            startFloatViewService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Applog.print("incall activity ondestory");
        destroy_2();
    }

    private void destroy_2() {
        try {
            // Wrapped so a failure to unregister is only logged and the remaining cleanup still
            // runs.
            EventBusUtil.unregister(InCallActivity.this);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
        unregisteInnerRecevier();
        unRegisterHeadsetPlugReceiver();
        // Tells the SIP service the view is gone and removes the call-state listener so no further
        // callbacks reach this destroyed activity.
        ModuleSipManager.sipFunctionServiceImp.onCallViewClosed(InCallActivity.this);
        ModuleSipManager.unRegisterOnCallStateChangeListener();
        proximityManager.updateProximitySensorMode(false);
        proximityManager.stopTracking();

        //强制销毁唤醒锁
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopFloatViewService();
        if (FunctionServiceManager.sBoxFunctionService != null) {
            // Mirrors the "true" sent by states 100 to 104, marking the call screen as no longer
            // loaded.
            FunctionServiceManager.sBoxFunctionService.inCallActivityLoad("false");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Intent home_intent = new Intent(Intent.ACTION_MAIN);
            home_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home_intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(home_intent);
            shouldStartFloat = true;
            if (isCalling)
                startFloatViewService();
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Set when the user leaves through Back or the Home key, cleared in onResume, and read by
     * state 104 to start the floating window once the call connects.
     */
    private boolean shouldStartFloat = false;

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; only the "homekey" reason acts here,
     * applying the same floating-window rule as onBackPressed.
     */
    private class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";

        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //来自Home按键
                        shouldStartFloat = true;
                        if (isCalling)
                            startFloatViewService();
                    }
                }
            }
        }
    }

    private void registeInnerRecevier() {
        innerReceiver = new InnerRecevier();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(innerReceiver, filter);
    }

    private void unregisteInnerRecevier() {
        // The null check and reset make a second unregister call a no-op.
        if (innerReceiver != null) {
            unregisterReceiver(innerReceiver);
            innerReceiver = null;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Refusing an incoming call sends no call event; the SIP service is told to refuse it.
            if (viewId == R.id.img_endcall) {
                endCall();
            } else if (viewId == R.id.img_answercall) {
                answerCall();
            } else if (viewId == R.id.ic_endcall) {
                // Only outgoing calls report an event before hanging up: code 3 with the
                // chronometer text, for example "01:23", once connected, otherwise code 2;
                // incoming calls go straight to endCall.
                if (!isIncoming) { //呼出
                    if (isCalling) { //已接通 hangup
                        String callTime = elapsedTime.getText().toString();
                        sendCallEvent(3, callTime);
                    } else {
                        sendCallEvent(2, null);
                    }
                }
                ModuleSipManager.sipFunctionServiceImp.endCall();
            } else if (viewId == R.id.img_ic_Handsfree) {
                // Turning hands-free on routes audio to the speaker and switches off the proximity
                // sensor, then announces it. Multi-party calls post for roomId with true;
                // one-to-one calls post for the friend's id, or fall back to a network search by
                // number when the friend list has no id.
                if (!img_handsfree.isSelected()) {
                    Applog.systemOut(TAG + "   hand free turn on");
                    ModuleSipManager.sipFunctionServiceImp.handsfree(true);
                    img_handsfree.setSelected(true);
                    isActiveProximity = false;
                    proximityManager.updateProximitySensorMode(isActiveProximity);
                    //如果是多方通话
                    if (isMultiCall) {
                        HandFreeTurnONEvent.post(new HandFreeTurnONEvent(roomId, true));
                    } else {
                        String fromId = FriendDao.getInstance().getFriendId(callTo);
                        Applog.systemOut(TAG + "  hand free userid:" + fromId);
                        if (TextUtils.isEmpty(fromId)) {
                            searchUser(callTo);
                        } else {
                            HandFreeTurnONEvent.post(new HandFreeTurnONEvent(fromId, false));
                        }
                    }
                    ModuleMtaManager.sipEmptyMethodImpl.clickHandsFree();
                } else {
                    // Turning hands-free off re-enables the proximity sensor so the screen blanks
                    // again when held to the ear.
                    ModuleSipManager.sipFunctionServiceImp.handsfree(false);
                    img_handsfree.setSelected(false);
                    isActiveProximity = true;
                    proximityManager.updateProximitySensorMode(isActiveProximity);
                }
            } else if (viewId == R.id.img_ic_mute) {
                // Toggles mute on the SIP side and mirrors the state in the button's selected
                // flag.
                if (!img_mute.isSelected()) {
                    ModuleSipManager.sipFunctionServiceImp.mute(true);
                    img_mute.setSelected(true);
                    ModuleMtaManager.sipEmptyMethodImpl.clickMute();
                } else {
                    ModuleSipManager.sipFunctionServiceImp.mute(false);
                    img_mute.setSelected(false);
                }
            } else if (viewId == R.id.iv_hide_incall) {
                // Hiding starts the floating window directly, whatever the call state, after
                // sending the task to the background.
                moveTaskToBack(true);
                startFloatViewService();
                ModuleMtaManager.sipEmptyMethodImpl.clickCallNarrow();
            }
        }
    };

    /**
     * Request code matched in onRequestPermissionsResult to resume answering.
     */
    private final static int CODE_REQUEST_AUDIO_BY_CALL = 1001;
    private View ic_endcall;

    /**
     * Answering needs RECORD_AUDIO. Without it the answer is deferred to
     * onRequestPermissionsResult, which either answers or refuses the call.
     */
    private void answerCall() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) { //没有权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, CODE_REQUEST_AUDIO_BY_CALL);
        } else {
            answerCallInterior();
        }
    }

    /**
     * After answering, the answer controls give way to the in-call controls; for multi-party calls
     * the grid switches to the outgoing view and is loaded with the add slot (isOuter true).
     */
    private void answerCallInterior() {
        ModuleSipManager.sipFunctionServiceImp.answerCall();
        inCallAnswerControls.setVisibility(View.GONE);
        inCallControls.setVisibility(View.VISIBLE);
        //多方通话
        if (isMultiCall) {
            //更新视图
            v_multi_call_out.setVisibility(View.VISIBLE);
            v_multi_call_in.setVisibility(View.GONE);
            getRoomCallInfo(true);
        }
    }

    private void endCall() {
        ModuleSipManager.sipFunctionServiceImp.refuseCall();
    }

    /**
     * Holds the last state among 100–104 and -100; state 105 does not overwrite it, so at 105 it
     * still shows where the call was before ending, which decides the call event sent.
     */
    private int callState;

    /**
     * Multi-party calls send nothing. Otherwise the peer's user id comes from the friend list, or
     * from an asynchronous user search by number when missing, in which case the event is posted
     * only on a successful, non-empty reply and failures are just logged. code and callTime are
     * captured by the callback for that later post.
     */
    private void sendCallEvent(int code, String callTime) {
        //多方通话不发送
        if (!isMultiCall) {
            String fromId = FriendDao.getInstance().getFriendId(callTo);
            Applog.systemOut(TAG + " send call event userid:" + fromId);
            if (TextUtils.isEmpty(fromId)) { //好友列表没有找到当前user
                LibraryNetworkManager.networkService.searchUsers(callTo, new ISearchUsersCallback<List<MUser>>() {

                    @Override
                    public void onUserNull() {
                        Applog.systemOut(TAG + "  onUserNull");
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        Applog.systemOut(TAG + "  onNetworkError");
                    }

                    @Override
                    public void onResponseError(int Code) {
                        Applog.systemOut(TAG + "  onResponseError");
                    }

                    @Override
                    public void onResonseSuccess(List<MUser> data) {
                        Applog.systemOut(TAG + "  onResonseSuccess");
                        if (data != null && data.size() > 0) {
                            // When the search returns several users, the first one is taken.
                            MUser user = data.get(0);
                            Applog.systemOut(TAG + "  onResonseSuccess user:" + user.toString());
                            SendCallEvent.post(new SendCallEvent(user.getUserId(), code, callTime));
                        }
                    }
                });
            } else {
                SendCallEvent.post(new SendCallEvent(fromId, code, callTime));
            }
        }
    }

    /**
     * 根据通话状态更新界面
     */
    private void updateUI(int code, String toNumber) {
        Applog.systemOut(TAG + " updateui state:" + code);
        switch (code) {
            // State 100: outgoing setup. The one-to-one view shows the dialing text and resolved
            // name, the multi-party view shows the outgoing grid with the add slot, and the
            // in-call controls replace the answer controls.
            case 100:
                callState = code;
                if (FunctionServiceManager.sBoxFunctionService != null)
                    FunctionServiceManager.sBoxFunctionService.inCallActivityLoad("true");
                if (!isMultiCall) {
                    call_status_text.setText(getResources().getString(R.string.out_calling));
                    contact_name_display_name.setText(getDisplayName(toNumber));
                } else {
                    //更新视图
                    v_multi_call_out.setVisibility(View.VISIBLE);
                    v_multi_call_in.setVisibility(View.GONE);
                    getRoomCallInfo(true);
                }
                inCallAnswerControls.setVisibility(View.GONE);
                inCallControls.setVisibility(View.VISIBLE);
                break;
            // State 101: incoming call. It marks the call as incoming, wakes the screen through
            // the wake lock, shows the caller or the incoming grid without the add slot (isOuter
            // false), and shows the answer controls.
            case 101:
                callState = code;
                if (FunctionServiceManager.sBoxFunctionService != null)
                    FunctionServiceManager.sBoxFunctionService.inCallActivityLoad("true");
                isIncoming = true;
                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
                if (!isMultiCall) {
                    call_status_text.setText(getResources().getString(R.string.incoming_call));
                    contact_name_display_name.setText(getDisplayName(toNumber));
                } else {
                    v_multi_call_out.setVisibility(View.GONE);
                    v_multi_call_in.setVisibility(View.VISIBLE);
                    getRoomCallInfo(false);
                }
                inCallAnswerControls.setVisibility(View.VISIBLE);
                inCallControls.setVisibility(View.GONE);
                break;
            // State 102: the ringing time is recorded here so state 105 can measure how long the
            // far end rang.
            case 102:
                callState = code;
                if (FunctionServiceManager.sBoxFunctionService != null)
                    FunctionServiceManager.sBoxFunctionService.inCallActivityLoad("true");
                if (!isMultiCall) {
                    call_status_text.setText(getResources().getString(R.string.call_ringing));
                }
                startTime = System.currentTimeMillis();
                break;
            case 103:
                callState = code;
                if (FunctionServiceManager.sBoxFunctionService != null)
                    FunctionServiceManager.sBoxFunctionService.inCallActivityLoad("true");
                if (!isMultiCall) {
                    call_status_text.setText(getResources().getString(R.string.call_connecting));
                }
                break;
            // State 104: connected. The chronometer base is set to now so it counts from 00:00,
            // isCalling becomes true, and callStart is recorded; if the user left through Back or
            // Home earlier, the floating window is started now.
            case 104:
                callState = code;
                if (FunctionServiceManager.sBoxFunctionService != null)
                    FunctionServiceManager.sBoxFunctionService.inCallActivityLoad("true");
                if (!isMultiCall) {
                    call_status_text.setVisibility(View.GONE);
                }
                elapsedTime.setBase(SystemClock.elapsedRealtime());
                elapsedTime.start();
                elapsedTime.setVisibility(View.VISIBLE);
                isCalling = true;
                callStart = DateUtil.getRealTime();
                if (!isMultiCall) {
                    call_status_text.setText(getResources().getString(R.string.calling));
                }
                if (shouldStartFloat)
                    startFloatViewService();
                break;
            // State 105: the call has ended. callState is deliberately not updated, so the checks
            // below still see the state reached before the end; the screen then closes through
            // delayedQuit.
            case 105:
                if (FunctionServiceManager.sBoxFunctionService != null)
                    FunctionServiceManager.sBoxFunctionService.inCallActivityLoad("false");
                elapsedTime.stop();
                if (!isMultiCall) {
                    call_status_text.setText(getResources().getString(R.string.call_end));
                }
                setAudoClose();
                proximityManager.isScreenOff();
                if (!isIncoming) { //呼出  取消  接通
                    // For an outgoing call that only rang: with startTime at 0 s and the end at 40
                    // s, 40000 ≥ 38000 sends code 4; ending at 10 s sends code 1. Ending from 100
                    // or 103 sends nothing, and a connected call sends code 3 with its duration
                    // text.
                    if (callState == 102) {
                        long endTime = System.currentTimeMillis();
                        Applog.systemOut(TAG + " startime:" + startTime + " endTime:" + endTime);
                        if (endTime - startTime >= 38 * 1000) { //失败
                            sendCallEvent(4, null);
                        } else {
                            sendCallEvent(1, null);
                        }
                    } else if (callState == 104) { //已接通
                        sendCallEvent(3, elapsedTime.getText().toString());
                    }
                }
                delayedQuit();
                break;
            // State -100: the name is still shown and the SIP state dialog opens; its right button
            // closes the screen.
            case -100:
                callState = code;
                if (!isMultiCall) {
                    contact_name_display_name.setText(getDisplayName(toNumber));
                }
                showSipStateTipsDialog();
                break;
        }
    }

    /**
     * While the system-dial dialog is up, closing is left to that dialog's buttons or its 5 s
     * timer. Otherwise the wake lock is released, both control bars are hidden so no further taps
     * reach the SIP service, and the activity finishes after 1500 ms so the end state stays
     * visible briefly.
     */
    private void delayedQuit() {
        Applog.print("incallactivity  delayedQuit");
        if (systemCallTipsDialog != null && systemCallTipsDialog.isShowing()) {
            Applog.systemOut("------delayedQuit---正在显示系统拨号对话框-- ");
            Applog.info("------delayedQuit---正在显示系统拨号对话框-- ");
            return;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (inCallControls != null) {
            inCallControls.setVisibility(View.GONE);
        }
        if (inCallAnswerControls != null) {
            inCallAnswerControls.setVisibility(View.GONE);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InCallActivity.this.finish();
            }
        }, 1500);
    }

    private void setAudoClose() {
    }

    private boolean isAudoClosed = false;

    /**
     * Fallback for hands-free when the number is not in the friend list: the event is posted for
     * the first user found, and failures are only logged.
     */
    private void searchUser(String phone) {
        LibraryNetworkManager.networkService.searchUsers(phone, new ISearchUsersCallback<List<MUser>>() {

            @Override
            public void onUserNull() {
                Applog.systemOut(TAG + "  onUserNull");
            }

            @Override
            public void onNetworkError(Exception e) {
                Applog.systemOut(TAG + "  onNetworkError");
            }

            @Override
            public void onResponseError(int Code) {
                Applog.systemOut(TAG + "  onResponseError");
            }

            @Override
            public void onResonseSuccess(List<MUser> data) {
                Applog.systemOut(TAG + "  onResonseSuccess");
                if (data != null && data.size() > 0) {
                    MUser user = data.get(0);
                    Applog.systemOut(TAG + "  onResonseSuccess user:" + user.toString());
                    HandFreeTurnONEvent.post(new HandFreeTurnONEvent(user.getUserId(), false));
                }
            }
        });
    }

    /**
     * The dialog is built once and reused on later -100 states; its right button finishes the
     * activity.
     */
    private void showSipStateTipsDialog() {
        Applog.print("incallactivity  showSipStateTipsDialog");
        if (sipStateTipsDialog == null) {
            sipStateTipsDialog = new SipStateTipsDialog.Build(this)
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            finish();
                        }
                    })
                    .build();
        }
        sipStateTipsDialog.show();
    }

    /**
     * 获取显示的名字
     */
    private String getDisplayName(String phone) {
        Friend fromPhone = FriendDao.getInstance().getFriendFromPhone(phone);
        LocalContact localContactsFromPhone = LocalContactDao.getInstance().getLocalContactsFromPhone(phone);
        if (fromPhone != null) {
            if (fromPhone.getHidden() != 1) {
                return fromPhone.getShowName();
            } else {
                isHidden = true;
                if (localContactsFromPhone == null && fromPhone.getShowName().equals(fromPhone.getToTelephone())) {
                    return getResources().getString(R.string.unknown_user);
                }
                return fromPhone.getShowName();
            }
        } else if (localContactsFromPhone != null) {
            return localContactsFromPhone.getNickName();
        }
        return phone;
    }

    /**
     * Runs at most once per floatIntent. The extras are read now, so a service started before
     * state 104 receives callStart 0 and isCalling false.
     */
    private void startFloatViewService() {
        if (floatIntent == null) {
            floatIntent = new Intent(this, FloatViewService.class);
            floatIntent.putExtra("KET_TIME", callStart);
            floatIntent.putExtra("incall_state", isCalling);
            startService(floatIntent);
        }
    }

    /**
     * Stops only the service this activity started and clears floatIntent so the next start
     * creates a new one.
     */
    private void stopFloatViewService() {
        if (floatIntent != null) {
            stopService(floatIntent);
            floatIntent = null;
        }
    }

    /**
     * 显示系统拨号dialog
     */
    private void showSystemCallDialog() {
        if (isMultiCall) {
            return;
        }
        if (isHidden) {
            return;
        }
        if (systemCallTipsDialog != null) {
            return;
        }
        Applog.info("-------showSystemCallDialog-------");
        Applog.systemOut("-------showSystemCallDialog-------");
        systemCallTipsDialog = new TipsDialog.Build(this)
                .setContent(getResources().getString(R.string.dialog_content_system_call))
                .setCancelable(false)
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onLeftButtonClick(Dialog dialog) {
                        super.onLeftButtonClick(dialog);
                        finish();
                    }

                    @Override
                    public void onRightButtonClick(Dialog dialog) {
                        super.onRightButtonClick(dialog);
                        RxPermissions rxPermissions = new RxPermissions(InCallActivity.this);
                        PermissionsUtils.checkPermission(rxPermissions, permissions -> {
                                    toSystemCall();
                                    finish();
                                }, permissions -> finish(),
                                permissions -> PermissionsUtils.showDialog(InCallActivity.this, permissions),
                                new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO});
                    }
                }).build();
        systemCallTipsDialog.show();
        delayDismiss(5000);
    }

    @SuppressLint("CheckResult")
    private void delayDismiss(long timeMillis) {
        Observable.timer(timeMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getNaviLifecycle().bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(aLong -> {
                    if (systemCallTipsDialog != null && systemCallTipsDialog.isShowing()) {
                        systemCallTipsDialog.dismiss();
                        if (context != null && context instanceof Activity && !((Activity) context).isDestroyed())
                            finish();
                    }
                }, throwable -> {
                    Applog.print(TAG + " kill all app throwable " + throwable.getMessage());
                });
    }

    /**
     * ACTION_CALL with a tel: URI places the call directly rather than opening the dialer;
     * NEW_TASK lets it start outside this activity's task.
     */
    final void toSystemCall() {
        Intent phoneIntent = new Intent(
                "android.intent.action.CALL", Uri.parse("tel:" + callTo));
        phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(phoneIntent);
    }

    /**
     * 按下音量键关闭响铃
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isCalling) { //响铃
            if (isIncoming) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:  //增大音量
                    case KeyEvent.KEYCODE_VOLUME_DOWN: //降低音量
                        ModuleSipManager.sipFunctionServiceImp.closeRing();
                        return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowSipVolumeUI(ShowSipVolumeUIEvent event) {
        int volumeType = event.getLevel();
        iv_volume.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(delayHideVolumeUi);
        mainHandler.postDelayed(delayHideVolumeUi, 1000);
        switch (volumeType) {
            case 1:
                iv_volume.setImageResource(R.drawable.icon_volume1);
                break;
            case 2:
                iv_volume.setImageResource(R.drawable.icon_volume2);
                break;
            case 3:
                iv_volume.setImageResource(R.drawable.icon_volume3);
                break;
            case 4:
                iv_volume.setImageResource(R.drawable.icon_volume4);
                break;
            case 5:
                iv_volume.setImageResource(R.drawable.icon_volume5);
                break;
        }
    }

    /**
     * Kept as a single instance so removeCallbacks can cancel the pending hide.
     */
    private Runnable delayHideVolumeUi = new Runnable() {
        @Override
        public void run() {
            iv_volume.setVisibility(View.GONE);
        }
    };


    // 注册耳机插拔的监听

    private void registerHeadsetPlugReceiver() {
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver is called with the current
        // headset state right after registering.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    private void unRegisterHeadsetPlugReceiver() {
        // unregisterReceiver throws if the receiver is not registered, for example when initView
        // never ran; the exception is only logged.
        try {
            unregisterReceiver(headsetPlugReceiver);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 0 when unplugged and 1 when plugged. Unplugging is only
                // logged; plugging in while hands-free is on turns the speaker off and re-enables
                // the proximity sensor.
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    Applog.systemOut("------耳机拔出-----");
                    Applog.info("------耳机拔出-----");
                } else if (state == 1) {
                    Applog.systemOut("------耳机插入-----");
                    Applog.info("------耳机插入-----");
                    if (img_handsfree.isSelected()) {
                        ModuleSipManager.sipFunctionServiceImp.handsfree(false);
                        isActiveProximity = true;
                        proximityManager.updateProximitySensorMode(isActiveProximity);
                        img_handsfree.setSelected(false);
                    }
                }
            }
        }
    };

    /**
     * 多方通话
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiCall(MultiCallEvent callMultiEvent) {
        if (isMultiCall) {
            MultiCallBean messageBody = callMultiEvent.getMultiCallBean();
            Applog.systemOut("-------handleMultiCall---- " + messageBody);
            if (!callMultiEvent.getMultiCallBean().getRoomNumber().equals(callTo))
                return;
            int type = messageBody.getType();
            //更新数据 并重新展示
            if (type == 101 || type == 102 || type == 104) {
                updateMutiCallInfo(messageBody);
            }
        }
    }

    /**
     * Before the first participant fetch answers, datas is null and the push is dropped. Type 101
     * adds the user with status "2" unless the id is already present; types 102 and 104 remove the
     * matching entry, and 104 also shows a refusal toast with the nickname. The grid is then
     * redrawn with the last add-slot choice.
     */
    private void updateMutiCallInfo(MultiCallBean messageBody) {
        if (datas == null) {
            return;
        }
        if (messageBody.getType() == 101) {
            boolean had = false;
            for (RoomCallUserInfoBean roomCallUserInfoBean : datas) {
                if (roomCallUserInfoBean.getUserId().equals(messageBody.getUserId())) {
                    had = true;
                    break;
                }
            }
            if (!had) {
                datas.add(new RoomCallUserInfoBean(messageBody.getUserId(), messageBody.getNickName(), null, null, "2"));
            }
        } else if (messageBody.getType() == 102 || messageBody.getType() == 104) {
            boolean had = false;
            RoomCallUserInfoBean callUserInfoBean = null;
            for (RoomCallUserInfoBean roomCallUserInfoBean : datas) {
                Applog.systemOut("------roomCallUserInfoBean--- " + roomCallUserInfoBean.getUserId());
                if (roomCallUserInfoBean.getUserId().equals(messageBody.getUserId())) {
                    had = true;
                    callUserInfoBean = roomCallUserInfoBean;
                    break;
                }
            }
            Applog.systemOut("------had---- " + had);
            // The entry is removed after the loop has ended, because removing it during the
            // for-each iteration would throw ConcurrentModificationException.
            if (had) {
                datas.remove(callUserInfoBean);
            }
            if (messageBody.getType() == 104) {
                ToastUtils.showShortToastSafe(messageBody.getNickName() + getResources().getString(R.string.multi_call_refuse));
            }
        }
        showMultiUsersUI(isShowAdd);
    }

    /**
     * 获取多方通话 人员列表
     */
    private void getRoomCallInfo(boolean isOuter) {
        getMultiCallInfo(callTo, isOuter);
    }

    /**
     * Once datas exists it is reused rather than refetched, so push updates already applied to it
     * are kept. A failed request leaves datas null, so the next call to this method fetches again.
     */
    private void getMultiCallInfo(String talkId, boolean isOuter) {
        Applog.systemOut("-------getMultiCallInfo-----");
        isShowAdd = isOuter;
        //多方通话 推送会更新datas数据
        if (datas != null)
            showMultiUsersUI(isOuter);
        else {
            LibraryNetworkManager.networkService.getRoomCallUserInfo(talkId, new DefaultBaseNetworkCallback<List<RoomCallUserInfoBean>>() {
                @Override
                public void onResonseSuccess(List<RoomCallUserInfoBean> data) {
                    datas = data;
                    showMultiUsersUI(isOuter);
                }

                @Override
                public void onResponseError(int Code) {
                }
            });
        }
    }

    /**
     * 展示多方通话人员视图
     */
    private void showMultiUsersUI(boolean isOuter) {
        int size = datas.size();
        Applog.systemOut("---------showMultiUsersUI------ " + size + " " + isOuter);
        String domain = ModuleSipManager.sipUserConfig.domain;
        for (int i = 0; i < 9; i++) {
            v_multicalls[i].setVisibility(View.INVISIBLE);
            v_multicalls[i].setOnClickListener(null);
        }
        if (size > 9)
            size = 9;
        int i = 0;
        for (i = 0; i < size; i++) {
            RoomCallUserInfoBean roomCallUserInfoBean = datas.get(i);
            Applog.systemOut("-----roomCallUserInfoBean----- " + roomCallUserInfoBean.getUserId());
            v_multicalls[i].setVisibility(View.VISIBLE);
            Drawable drawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(roomCallUserInfoBean.getNickName()));
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, roomCallUserInfoBean.getUserId(), domain,
                    false, drawable, drawable, iv_multicalls[i]);
            tv_multicalls[i].setText(roomCallUserInfoBean.getNickName());
            if (roomCallUserInfoBean.getStatus().equals("1")) {
                Applog.systemOut("-------多方通话发起人--- " + roomCallUserInfoBean);
                contact_name_display_name.setText(roomCallUserInfoBean.getNickName());
            }
            if (roomId == null) {
                roomId = roomCallUserInfoBean.getRoomId();
                roomJid = roomCallUserInfoBean.getRoomJid();
            }
        }
        if (isOuter) {
            i++;
        }
        if (isOuter && --i < 9) {
            v_multicalls[i].setVisibility(View.VISIBLE);
            iv_multicalls[i].setImageResource(R.drawable.selector_multi_member_add);
            tv_multicalls[i].setText(i + "/9");
            v_multicalls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UIRouterManager.iimViewTransferService != null) {
                        ArrayList<String> list = new ArrayList<>();
                        // The member picker receives the room id, type 103 and the ids already in
                        // the call as exist_ids; its answer arrives in onActivityResult under
                        // REQUES_ADD_MENMBERS_MULTICALL.
                        for (RoomCallUserInfoBean callUserInfoBean : datas) {
                            list.add(callUserInfoBean.getUserId());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", roomId);
                        bundle.putInt("type", 103);
                        bundle.putStringArrayList("exist_ids", list);
                        UIRouterManager.iimViewTransferService.transferToRoomMembersSelectView(REQUES_ADD_MENMBERS_MULTICALL, InCallActivity.this, bundle);
                    }
                }
            });
        }
    }

    /**
     * Runs on an EventBus background thread. Each event creates its own MediaPlayer for the
     * hands-free sound, which releases itself on completion; MediaPlayer.create returns null on
     * failure, hence the null check.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleHandFreeMsgComingEvent(HandFreeMsgComingEvent event) {
        Applog.systemOut(TAG + "  handleHandFreeMsgComingEvent ");
        MediaPlayer mediaPlayer = MediaPlayer.create(InCallActivity.this, R.raw.handfree);
        Applog.systemOut(TAG + "  handleHandFreeMsgComingEvent isplaying:" + (mediaPlayer != null && mediaPlayer.isPlaying()));
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(mp -> mp.release());
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUES_ADD_MENMBERS_MULTICALL) {
                ArrayList<MucRoomMember> serializableExtra = (ArrayList<MucRoomMember>) data.getSerializableExtra("data");
                for (MucRoomMember mucRoomMember : serializableExtra) {
                    RoomCallUserInfoBean roomCallUserInfoBean = new RoomCallUserInfoBean();
                    roomCallUserInfoBean.setNickName(mucRoomMember.getNickName());
                    roomCallUserInfoBean.setRoomId(roomId);
                    roomCallUserInfoBean.setRoomJid(roomJid);
                    roomCallUserInfoBean.setUserId(mucRoomMember.getUserId());
                    roomCallUserInfoBean.setStatus("2");
                    datas.add(roomCallUserInfoBean);
                }
                showMultiUsersUI(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_REQUEST_AUDIO_BY_CALL) { //音频
            List<String> mPermissionList = new ArrayList<>();
            List<String> mGrantedPermissionList = new ArrayList<>();

            for (int i = 0; i < permissions.length; i++) {
                int isGranted = ContextCompat.checkSelfPermission(this, permissions[i]);
                if (isGranted != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                } else {
                    mGrantedPermissionList.add(permissions[i]);
                }
            }
            Applog.print(TAG + " onRequestPermissionsResult CODE_REQUEST_AUDIO_BY_CALL " + " mPermissionList:" + mPermissionList + " mGrantedPermissionList:" + mGrantedPermissionList);
            if (mGrantedPermissionList.contains(Manifest.permission.RECORD_AUDIO)) {
                answerCallInterior();
            } else {
                ToastUtils.showShortToast(getResources().getString(R.string.toast_recorder_no_permission_tips0));
                endCall();
            }
        }
    }
}
