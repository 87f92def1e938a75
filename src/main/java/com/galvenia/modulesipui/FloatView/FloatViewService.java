/*
 * Shows a draggable floating call button as an overlay window while a SIP call is active.
 * onStartCommand reads the call start time and in-call flag once. It then calls initWindow, which
 * adds the inflated layout to the WindowManager, before initFloating, which looks up the
 * chronometer in that layout, starts it and attaches the touch listener. Touches drive both the
 * drag logic, which moves the window by editing the shared layout params, and a gesture detector
 * whose confirmed single tap reopens the call screen. onDestroy removes the overlay and stops the
 * timer.
 */
package com.galvenia.modulesipui.FloatView;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.event.ChangeVolumeEvent;
import com.galvenia.modulesip.pjsip.sip.service.SipService;
import com.galvenia.modulesipui.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 快速打开应用程序自定义拖动悬浮按钮
 */
public class FloatViewService extends Service {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private GestureDetector mGestureDetector;
    private LayoutInflater inflater;
    private View mlayout;
    /**
     * Raw screen positions at DOWN and UP, used only to decide whether the gesture was a drag or a
     * tap.
     */
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;

    /**
     * Call start time from the "KET_TIME" extra, compared with DateUtil.getRealTime() to get the
     * elapsed call time; it is 0 when the extra is absent.
     */
    private long callStart;
    private boolean isCalling = false;
    private boolean isInit = false;
    /**
     * Set on ACTION_UP when the finger travelled 15 px or more on either axis; the tap handler
     * reads it to ignore drags.
     */
    private boolean isMove;

    /**
     * Last raw touch position during a drag; each MOVE applies only the change since the previous
     * event and then advances these.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentY;
    private int mTouchCurrentX;
    /**
     * Last known voice-call stream volume, seeded at start and compared by VolumeReceiver to tell
     * raising from lowering.
     */
    private int currentVolume = 0;

    private VolumeReceiver vr;
    private AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private Chronometer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated startService calls on a running instance skip this block, so their extras are
        // ignored until onDestroy clears the flag.
        if (!isInit) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            callStart = intent.getLongExtra("KET_TIME", 0);
            isCalling = intent.getBooleanExtra("incall_state", false);
            Applog.systemOut("------callStart接收----- " + callStart);
            initWindow();
            initFloating();
            isInit = true;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Applog.info("----FloatViewService----onDestroy----1--");
        // 移除悬浮窗
        if (mlayout != null) {
            Applog.info("----FloatViewService----onDestroy----2--");
            try {
                // Removal is guarded because addView in initWindow catches its own failure, so the
                // view may never have been attached.
                mWindowManager.removeView(mlayout);
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
            }
            timer.stop();
        }
        isInit = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {

        mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        wmParams = getParams(wmParams);

        // With RIGHT gravity, x is an offset from the right edge, which is why the drag handler
        // subtracts the horizontal movement instead of adding it.
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
        wmParams.x = -200;
        wmParams.y = 200;
        inflater = LayoutInflater.from(getApplication());
        //获取浮动窗口视图所在布局
        mlayout = inflater.inflate(R.layout.layout_sip_float_view, null);

        try {
            mWindowManager.addView(mlayout, wmParams);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    private WindowManager.LayoutParams getParams(WindowManager.LayoutParams params) {
        params = new WindowManager.LayoutParams();
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for overlay windows; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL不阻塞事件传递到后面的窗口
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Width and height use the same 144-unit size scaled by AutoUtils, giving a square button.
        params.width = AutoUtils.getPercentWidthSizeBigger(48 * 3);
        params.height = AutoUtils.getPercentWidthSizeBigger(48 * 3);
        return params;
    }

    private void initFloating() {
        timer = (Chronometer) mlayout.findViewById(R.id.chronometer);

        Applog.systemOut("-----initFloating---- " + callStart);
        Applog.systemOut("-----initFloating---- " + SystemClock.elapsedRealtime());
        // Without an active call the chronometer is left unstarted and shows its initial value.
        if (isCalling) {
            // Subtracting the elapsed call time from elapsedRealtime backdates the base, so the
            // chronometer shows time since the call began. For example, 65000 elapsed gives 01:05,
            // which holds only if DateUtil.getRealTime() and callStart are both in milliseconds.
            timer.setBase(SystemClock.elapsedRealtime() - (DateUtil.getRealTime() - callStart));
            timer.start();
        }

        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
        mlayout.setOnTouchListener(new FloatingListener());
    }

    /**
     * 用于处理单击等事件
     */
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // isMove is set on ACTION_UP before that event reaches the detector, and the tap is
            // confirmed only after the double-tap timeout, so a gesture that ended as a drag never
            // counts as a tap.
            if (!isMove) {
                // The call screen is opened only when a main call session exists; otherwise the
                // tap does nothing.
                if (ModuleSipManager.mainCallSession != null) {
                    Intent intent = SipService.buildCallUiIntentFromNotification();
                    PendingIntent pendingIntent = PendingIntent.getActivity(FloatViewService.this, 0, intent, 0);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException ex) {
                        ex.printStackTrace();
                        LogFinalUtils.logForException(ex);
                    }
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * 触摸监听
     */
    private class FloatingListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Raw coordinates are used throughout because the view itself moves while it is
            // dragged, which would shift view-relative coordinates.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = (int) event.getRawX();
                    mStartY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:

                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    // Example: a finger moving from x 500 to 520 lowers wmParams.x by 20, so the
                    // view moves 20 px right; a move from y 300 to 310 raises y by 10, moving it
                    // down.
                    wmParams.x += mTouchStartX - mTouchCurrentX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;

                    try {
                        mWindowManager.updateViewLayout(mlayout, wmParams);
                    } catch (Exception e) {
                        Applog.systemOut("------updateViewLayout---Exception-- " + e);
                    }

                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: DOWN at (100,100) and UP at (110,112) is a tap because neither axis
                    // reaches 15, while UP at (100,116) marks a drag.
                    mStopX = (int) event.getRawX();
                    mStopY = (int) event.getRawY();
                    // The 15 px threshold compares on-screen DOWN and UP positions on either
                    // axis.
                    if (Math.abs(mStartX - mStopX) >= 15 || Math.abs(mStartY - mStopY) >= 15) {
                        isMove = true;
                    }
                    break;
            }
            // Every event, including drag moves, still reaches the detector, which delivers the
            // confirmed single tap.
            return mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * 监听通话音量变化
     */
    class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's stream is not checked, so any volume change leads to a fresh read
            // and comparison of the voice-call stream.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {

                AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int volume = manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);// 当前的通话音量

                Applog.systemOut("-------VOLUME_CHANGED_ACTION---- " + volume + " " + currentVolume);
                // Example: a change from 3 to 5 posts true, 5 to 2 posts false, and an unchanged
                // value posts nothing; currentVolume is updated in every case.
                if (volume > currentVolume) {
                    ChangeVolumeEvent.post(new ChangeVolumeEvent(true));
                } else if (volume < currentVolume) {
                    ChangeVolumeEvent.post(new ChangeVolumeEvent(false));
                }
                currentVolume = volume;
            }
        }
    }
}
