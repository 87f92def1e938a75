/*
 * Runs alongside one SIP call: it takes the parcelled CallEvent from the start intent and the
 * shared main call session from ModuleSipManager, then follows the call through EventBus events.
 * Call-state, transport, registration and user-action events turn into view updates through the
 * module's OnCallStateChangeListener, ringback and end tones, delayed redials, and periodic info
 * collection on a private HandlerThread. onCreate must run first, because it builds the handler,
 * the telephony listener and the bus registration that onStartCommand and every subscriber rely
 * on. shouldClose stops event handling and asks the view to close; onDestroy writes the call log,
 * posts the upload and cleanup events and clears the shared session. The state the handlers share
 * lives in the isCalling, isRecall, isSelfHangeup and isErrorCall flags.
 */
package com.galvenia.modulesip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.AudioUtil;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.ShowNotificationEvent;
import com.galvenia.libraryeventbus.event.TransportStateEvent;
import com.galvenia.modulesip.event.AgainCallChangeEvent;
import com.galvenia.modulesip.event.CallChangeEvent;
import com.galvenia.modulesip.event.CallEvent;
import com.galvenia.modulesip.event.CallRealConfirmedEvent;
import com.galvenia.modulesip.event.CallResultEvent;
import com.galvenia.modulesip.event.CallingNetworkPoorEvent;
import com.galvenia.modulesip.event.CollectionInfosEvent;
import com.galvenia.modulesip.event.HangupEvent;
import com.galvenia.modulesip.event.InCallStopEvent;
import com.galvenia.modulesip.event.InCallViewDestroyEvent;
import com.galvenia.modulesip.event.MicrophoneMuteEvent;
import com.galvenia.modulesip.event.ReCallEvent;
import com.galvenia.modulesip.event.RealCallEvent;
import com.galvenia.modulesip.event.RecordingCheckEvent;
import com.galvenia.modulesip.event.SelfHandsfreeEvent;
import com.galvenia.modulesip.event.SelfHangeupEvent;
import com.galvenia.modulesip.event.SelfMuteEvent;
import com.galvenia.modulesip.event.SipRegisterEvent;
import com.galvenia.modulesip.event.SpeakerphoneOnEvent;
import com.galvenia.modulesip.event.StartCollectionInfos;
import com.galvenia.modulesip.event.UpdateCallErrorEvent;
import com.galvenia.modulesip.event.UpdateRealCallEvent;
import com.galvenia.modulesip.event.UploadCollectionInfosEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.api.SipUri;
import com.galvenia.modulesip.utils.CallLogHelper;
import com.galvenia.modulesip.utils.SipReasonCode;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onBind returns null, so the service can only be started, never bound; its whole life is one call
 * from onStartCommand to onDestroy.
 */
public class CallHelperService extends Service {

    /**
     * Copied from the session in callUpdate and written back onto the session in onDestroy,
     * because a recall may have swapped in a different session object.
     */
    private boolean isIncoming;
    /**
     * Set by handlerReCall when a replacement session arrives; while true, most view updates in
     * updateUIFromCall are skipped so the screen does not restart. It is cleared on the end path
     * and in onDestroy.
     */
    private boolean isRecall = false; //是否第二次电话
    /**
     * Becomes true at the first confirmation; it decides whether a native phone call or a network
     * loss ends the SIP call.
     */
    private boolean isCalling = false; //是否在通话中
    /**
     * Call id of the session that handlerReCall replaced; it is hung up once the replacement is
     * confirmed.
     */
    private int oldId;

    /**
     * 是否主动挂断
     */
    private boolean isSelfHangeup = false;
    /**
     * Real time of confirmation; it stays 0 when the call never connected, and onDestroy checks
     * for that.
     */
    private long callStart = 0;

    /**
     * 电话状态监听
     */
    private TelephonyManager telephonyManager;
    /**
     * For outgoing calls this is the callee from the CallEvent; for incoming calls it is the user
     * part of the remote contact.
     */
    private String callTo;
    /**
     * Conference flag. It disables info collection, the call log and the upload, and changes how a
     * network loss ends the call.
     */
    private boolean isMultiCall = false;
    /**
     * Bound to the CallThread looper, so the redial, delayed-quit and collection runnables run off
     * the main thread.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Collection period in milliseconds.
     */
    private static final int COLLECTION_INFO = 3000;
    /**
     * Milliseconds a connected single call waits after a network loss before hanging up.
     */
    private static final int DELAY_QUIT = 30000;
    /**
     * Current session; change and recall events replace it, and each replacement is mirrored into
     * ModuleSipManager.mainCallSession.
     */
    private SipCallSession mainCallInfo;
    /**
     * Non-null only while the ringback tone plays; startCallingRing uses it to avoid starting a
     * second tone.
     */
    private ToneGenerator callingTone;
    /**
     * Set when the network drops while a single call is still dialing; while set, an ending state
     * is turned into 8 instead of running the end path.
     */
    private boolean isErrorCall = false;
    /**
     * Set once registration recovers after isErrorCall, so that a later network loss falls through
     * to the normal handling.
     */
    private boolean isErrorCallReCall = false;
    /**
     * Milliseconds to wait for a reconnection before closing a call that failed while dialing.
     */
    private static final int ERROR_CALL_DELAY = 5000;
    private OnCallStateChangeListener onCallStateChangeListener;
    /**
     * Last speaker and mute choices from the user; they are re-applied on every call confirmation.
     */
    private boolean isHandsfree;
    private boolean isMute;
    private ToneGenerator callEndTone;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Applog.info("-------CallHelperService----onCreate---");
        Applog.systemOut("-------CallHelperService----onCreate---");
        // The listener is read once from the static field, and every later use assumes it is
        // non-null.
        onCallStateChangeListener = ModuleSipManager.onCallStateChangeListener;
        // Call audio focus is muted here and unmuted in onDestroy.
        AudioUtil.muteCallAudioFocus(this, true);
        handlerThread = new HandlerThread("CallThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Watches native phone calls so that a cellular call can end the SIP call; onDestroy stops
        // the listening.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        EventBusUtil.register(this);
        // Stays true until onDestroy resets it.
        ModuleSipManager.isHasCallView = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Applog.info("-------CallHelperService----onStartCommand---");
        Applog.systemOut("-------CallHelperService----onStartCommand---");
        // The intent and its extras are assumed present; the CallEvent may be absent, which only
        // matters for outgoing calls.
        callEvent = intent.getExtras().getParcelable("call_event");
        // The speaker always starts off; the user's choice is applied later, at confirmation.
        SpeakerphoneOnEvent.post(new SpeakerphoneOnEvent(false));
        mainCallInfo = ModuleSipManager.mainCallSession;
        if (mainCallInfo == null) { //防止通话中 进入 没有mainCallInfo 直接结束
            Applog.info("------mainCallInfo == null----- ");
            shouldClose(false);
            return Service.START_NOT_STICKY;
        }
        // Incoming calls take their callee from the session; outgoing calls need the CallEvent to
        // redial or place the call.
        if (mainCallInfo.isIncoming()) { //来电
            exIncoming();
            callUpdate();
        } else {  // 去电 先需要RealCallEvent
            if (callEvent == null) {
                Applog.info("------callEvent == null----");
                ToastUtils.showShortToast(R.string.toast_call_error);
                shouldClose(false);
                return Service.START_NOT_STICKY;
            } else {
                callTo = callEvent.getCallee();
                // A non-empty conference password marks the outgoing call as a conference.
                if (TextUtils.isEmpty(callEvent.getConference_pwd())) {
                    isMultiCall = false;
                } else {
                    isMultiCall = true;
                }
                callUpdate();
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after it is killed unless
        // start requests are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * 解析来电
     */
    private void exIncoming() {
        ShowNotificationEvent.post(new ShowNotificationEvent(6));
        String remoteSipAddress = mainCallInfo.getRemoteContact();
        SipUri.ParsedSipContactInfos parsedSipContactInfos = SipUri.parseSipContact(remoteSipAddress);
        // The remote contact's user name with phone separators removed becomes callTo.
        callTo = PhoneNumberUtils.stripSeparators(parsedSipContactInfos.userName);
        if (mainCallInfo.isMultiCall()) { //会议
            isMultiCall = true;
            // For a conference inviter contact only the text after the last colon is kept, e.g.
            // "conference_inviter:1234" becomes "1234".
            int pos = callTo.lastIndexOf(":");
            if (callTo.contains("conference_inviter")) {
                callTo = callTo.substring(pos + 1);
            }
        } else { //非会议
            isMultiCall = false;
        }
    }

    /**
     * Must run after callTo and isMultiCall are set, because it reports the conference flag and
     * then renders the session's current state.
     */
    private void callUpdate() {
        isIncoming = mainCallInfo.isIncoming();
        Applog.systemOut("------isMultiCall----- " + isMultiCall);
        Applog.info("------isMultiCall----- " + isMultiCall);
        if (!isMultiCall) {
            // Info collection is requested only for single calls.
            StartCollectionInfos.post(new StartCollectionInfos());
        }
        onCallStateChangeListener.onMultiCall(isMultiCall);
        updateUIFromCall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Applog.info("-------CallHelperService----onDestroy---");
        Applog.systemOut("-------CallHelperService----onDestroy---");
        AudioUtil.muteCallAudioFocus(this, false);
        // Tones and pending runnables are stopped before the session is finalized, so no redial or
        // collection fires during teardown.
        setAudoClose();
        stopCallingRing();
        stopCallEndSound();
        handler.removeCallbacks(collectionInfosRunnable);
        // Clearing with null also drops the delayed quit and any queued redial.
        handler.removeCallbacksAndMessages(null);
        if (mainCallInfo != null) {
            mainCallInfo.setIncoming(isIncoming);
            if (callStart != 0) {
                // Only a connected call gets its start shifted, e.g. 100000 becomes 101500; 0
                // stays 0.
                callStart = callStart + 1500;
            }
            mainCallInfo.setCallStart(callStart);
            if (!isMultiCall) {
                CallLogHelper.addCallLog(this, mainCallInfo, true);
            }
            if (!isMultiCall) {
                // Sends the final reason code and whether the user hung up, for single calls only.
                UploadCollectionInfosEvent.post(new UploadCollectionInfosEvent(isIncoming, callTo, isSelfHangeup, mainCallInfo.getLastReasonCode()));
            }
        }

        // Clears the shared session, so the next start without a new session closes immediately.
        ModuleSipManager.mainCallSession = null;
        if (isMultiCall) {
            ShowNotificationEvent.post(new ShowNotificationEvent(9));
        }
        isRecall = false;
        isCalling = false;
        EventBusUtil.unregister(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
        // The thread is quit only after all its callbacks are removed.
        handlerThread.quit();
        UpdateCallErrorEvent.post(new UpdateCallErrorEvent(-1));
        RecordingCheckEvent.post(new RecordingCheckEvent());
        ModuleSipManager.isHasCallView = false;
    }

    /**
     * Native phone events end the SIP call: going off-hook ends an active call, and ringing ends
     * one that is not yet connected. Both set isSelfHangeup, which suppresses the end tone, the
     * toast and any further redial.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 无任何状态
                    Applog.systemOut("-----CALL_STATE_IDLE----");
                    Applog.info("-----CALL_STATE_IDLE----");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接听状态
                    Applog.systemOut("-----CALL_STATE_OFFHOOK----");
                    Applog.info("-----CALL_STATE_OFFHOOK----");
                    if (isCalling) {
                        isSelfHangeup = true;
                        handler.removeCallbacks(reCallRunable);
                        shouldClose(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
                    Applog.systemOut("-----CALL_STATE_RINGING----");
                    Applog.info("-----CALL_STATE_RINGING----");
                    if (!isCalling) {
                        isSelfHangeup = true;
                        handler.removeCallbacks(reCallRunable);
                        shouldClose(true);
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Taken from the start intent and replaceable through UpdateRealCallEvent; reCall resends it.
     */
    private CallEvent callEvent;
    /**
     * Budget for redials after an "Again" status. Each run of reCallRunable decrements it, and
     * once it reaches 0 that branch no longer schedules a redial.
     */
    private int againTimes = 15;

    /**
     * Does nothing after a user hang-up or once closing has begun. It resends the stored
     * CallEvent, or builds one from callTo when none is stored.
     */
    private void reCall() {
        if (isSelfHangeup || isShouldClose) {
            return;
        }
        Applog.info("-----reCall------");
        if (callEvent != null) {
            RealCallEvent.post(new RealCallEvent(callEvent));
        } else {
            RealCallEvent.post(new RealCallEvent(new CallEvent(callTo)));
        }
    }

    private Runnable reCallRunable = new Runnable() {
        @Override
        public void run() {
            Applog.systemOut("-----reCall--------");
            reCall();
            againTimes--;
        }
    };

    /**
     * Maps the session state to listener codes; the !isRecall guards keep a replacement session
     * from resetting the view.
     */
    private void updateUIFromCall() {
        if (mainCallInfo != null) {
            int state = mainCallInfo.getCallState();
            Applog.systemOut("-------updateUIFromCall---state--" + state);
            Applog.info("-------updateUIFromCall---state--" + state);
            switch (state) {
                case -2: // 尚未发起呼叫
                    if (!isRecall) {
                        onCallStateChangeListener.onUpdateCallView(100, callTo);
                        // Before the call is placed, an unregistered SIP stack reports -100 to the
                        // view; otherwise the call is placed by posting RealCallEvent.
                        if (!ModuleSipManager.isSipRegisted) {
                            onCallStateChangeListener.onUpdateCallView(-100, callTo);
                        } else {
                            RealCallEvent.post(new RealCallEvent(callEvent));
                        }
                    }
                    break;
                case 1:
                    if (!isRecall) {
                        onCallStateChangeListener.onUpdateCallView(100, callTo);
                        ShowNotificationEvent.post(new ShowNotificationEvent(5));
                    }
                    break;
                case 2:
                    if (!isRecall) {
                        onCallStateChangeListener.onUpdateCallView(101, callTo);
                    }
                    break;
                case 3:
                    Applog.systemOut("-------SipCallSession.InvState.EARLY-----");
                    Applog.info("-------SipCallSession.InvState.EARLY-----");
                    if (!isRecall) {
                        // An incoming call in this state shows the same view code as state 2; an
                        // outgoing one also starts the ringback tone.
                        if (isIncoming) {
                            onCallStateChangeListener.onUpdateCallView(101, callTo);
                        } else {
                            // 正在响铃
                            onCallStateChangeListener.onUpdateCallView(102, callTo);
                            startCallingRing();
                        }
                    }
                    break;
                case 4:
                    if (!isRecall) {
                        onCallStateChangeListener.onUpdateCallView(103, callTo);
                        // The ringback stops here, and also on the end path and in onDestroy.
                        stopCallingRing();
                    }
                    break;
                case 5:
                    ShowNotificationEvent.post(new ShowNotificationEvent(7));
                    break;
                // States 0 and 6 both take the end path.
                case 0:
                case 6:
                    Applog.systemOut("----isSelfHangeup----" + isSelfHangeup + " " + mainCallInfo.getLastStatusComment() + " " + isErrorCall);
                    Applog.info("----isSelfHangeup----" + isSelfHangeup + " " + mainCallInfo.getLastStatusComment() + " " + isErrorCall);
                    // After a network error while dialing, the state is overwritten with 8 and
                    // nothing else happens; the delayed quit or a registration recovery finishes
                    // the call.
                    if (isErrorCall) {
                        mainCallInfo.setCallState(8);
                        return;
                    }
                    stopCallingRing();
                    // An "Again" status with budget left and no user hang-up schedules a redial
                    // 2000 ms later; every other end runs the comment handling and reports 105.
                    if (!isSelfHangeup && (againTimes > 0 && mainCallInfo.getLastStatusComment() != null && mainCallInfo.getLastStatusComment().equals("Again"))) {
                        handler.postDelayed(reCallRunable, 2 * 1000);
                    } else {
                        handleCallComment();
                        handler.removeCallbacks(reCallRunable);
                        onCallStateChangeListener.onUpdateCallView(105, callTo);
                        isRecall = false;
                        isCalling = false;
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Runs only when the call was not ended by the user: it plays the end tone, shows the reason
     * toast, and on code 606 for the first call asks for the system call view.
     */
    private void handleCallComment() {
        if (!isSelfHangeup) {
            playCallEndSound();
            String tips = getCallCommentToast();
            if (!TextUtils.isEmpty(tips)) {
                ToastUtils.showShortToastSafe(tips);
            }
            if (mainCallInfo.getLastReasonCode() == 606) { //不接受
                if (!isRecall) { //第一次
                    onCallStateChangeListener.shouldShowSystemCallView();
                }
            }
        }
    }

    private void playCallEndSound() {
        Applog.info("-----playCallEndSound----");
        Applog.systemOut("-----playCallEndSound----");
        try {
            // Plays at 80% volume, e.g. 100 * 80 / 100 = 80. The tone is released only in
            // onDestroy.
            callEndTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME * 80 / 100);
            callEndTone.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
        } catch (RuntimeException e) {
            LogFinalUtils.logForException(e);
        }
    }

    private void stopCallEndSound() {
        Applog.info("-----stopCallEndSound----");
        Applog.systemOut("-----stopCallEndSound----");
        if (callEndTone != null) {
            callEndTone.stopTone();
            callEndTone.release();
            callEndTone = null;
        }
    }

    /**
     * Does nothing when a tone already plays, so repeated early-state updates start only one
     * ringback.
     */
    public void startCallingRing() {
        if (callingTone != null) {
            Applog.systemOut("-------callingTone-----" + callingTone);
            Applog.info("-------callingTone-----" + callingTone);
            return;
        }
        try {
            callingTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
            callingTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
            Applog.systemOut("-------startCallingRing-----");
            Applog.info("-------startCallingRing-----");
        } catch (RuntimeException e) {
            Applog.systemOut("-------startCallingRing---RuntimeException--" + e.getMessage());
            Applog.info("-------startCallingRing---RuntimeException--" + e.getMessage());
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Does nothing when no tone is playing, so its several callers can call it in any order.
     */
    public void stopCallingRing() {
        if (callingTone != null) {
            callingTone.stopTone();
            callingTone.release();
            callingTone = null;
            Applog.systemOut("-------stopCallingRing-----");
        }
    }

    /**
     * Builds the end-of-call toast. Reason code 0 gives no text, and a code missing from
     * SipReasonCode.sipTips gives empty text. Code 19 is silenced for incoming calls, and code 17
     * during a recall uses the call_tips_end string instead.
     */
    private String getCallCommentToast() {
        String toast = "";
        if (!isSelfHangeup) {
            int reasonCode = mainCallInfo.getLastReasonCode();

            if (reasonCode != 0) {
                toast = SipReasonCode.sipTips.get(reasonCode);
                if (reasonCode == 19) {
                    if (mainCallInfo.isIncoming()) {
                        toast = "";
                    }
                } else if (reasonCode == 17) {
                    if (isRecall) {
                        toast = getResources().getString(R.string.call_tips_end);
                    }
                }
                if (!TextUtils.isEmpty(toast)) {
                    return toast;
                }
                return "";
            } else {
                toast = "";
            }
        } else {
            // Text for the user's own hang-up.
            toast = "主动挂断";
        }
        return toast;
    }

    private boolean isAudoClosed = false;
    /**
     * Set by shouldClose; reCall checks it so that no redial goes out after closing starts.
     */
    private boolean isShouldClose = false;

    /**
     * Scheduled by handleTransportState and cancelled by handleSipRegister when registration
     * succeeds in time.
     */
    private Runnable delayQuit = new Runnable() {
        @Override
        public void run() {
            Applog.info("-------delayQuit----");
            shouldClose(true);
        }
    };

    private void setAudoClose() {
    }

    /**
     * Reposts itself every 3000 ms for single calls; only the callback removal in onDestroy ends
     * the chain.
     */
    private Runnable collectionInfosRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isMultiCall) { //非会议 实时发
                if (mainCallInfo != null) {
                    CollectionInfosEvent.post(new CollectionInfosEvent(mainCallInfo.getCallId()));
                }
                handler.postDelayed(collectionInfosRunnable, COLLECTION_INFO);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallRealConfirmed(CallRealConfirmedEvent callRealConfirmedEvent) {
        Applog.info("------handleCallRealConfirmed-------" + isRecall);
        Applog.systemOut("------handleCallRealConfirmed-------" + isRecall);
        // Confirmations for other call ids are ignored.
        if (callRealConfirmedEvent.getCallId() != mainCallInfo.getCallId()) {
            return;
        }
        // The first confirmation starts the timer and the collection. A confirmation while a
        // recall is in progress on a connected call instead hangs up the replaced call, e.g. with
        // isRecall and isCalling both true, oldId is hung up with 486.
        if (!isRecall || !isCalling) {
            onCallStateChangeListener.onUpdateCallView(104, callTo);
            isCalling = true;
            callStart = DateUtil.getRealTime();
            handler.postDelayed(collectionInfosRunnable, 0);
        } else {//第二个电话
            HangupEvent.post(new HangupEvent(oldId,486));
        }
        // Each newly confirmed call gets the user's current speaker and mute choices.
        SpeakerphoneOnEvent.post(new SpeakerphoneOnEvent(isHandsfree));
        MicrophoneMuteEvent.post(new MicrophoneMuteEvent(isMute));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallChange(CallChangeEvent callChangeEvent) {
        // Accepts updates for the current call id, or any session while the current id is -1.
        if (callChangeEvent.getSipCallSession().getCallId() == mainCallInfo.getCallId() || mainCallInfo.getCallId() == -1) {
            mainCallInfo = callChangeEvent.getSipCallSession();
            ModuleSipManager.mainCallSession = mainCallInfo;
            Applog.info("---handleCallChange--id:" + mainCallInfo.getCallId() + " state" + mainCallInfo.getCallState());
            Applog.systemOut("---handleCallChange--id:" + mainCallInfo.getCallId() + " state" + mainCallInfo.getCallState());
            updateUIFromCall();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAgainCallChange(AgainCallChangeEvent againCallChangeEvent) {
        // Adopts the event's session whatever its id.
        mainCallInfo = againCallChangeEvent.getSipCallSession();
        ModuleSipManager.mainCallSession = mainCallInfo;
        Applog.info("---handleAgainCallChange--id:" + mainCallInfo.getCallId() + " state" + mainCallInfo.getCallState());
        Applog.systemOut("---handleAgainCallChange--id:" + mainCallInfo.getCallId() + " state" + mainCallInfo.getCallState());
        updateUIFromCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTransportState(TransportStateEvent transportStateEvent) {
        int state = transportStateEvent.getState();
        Applog.systemOut("-------handleTransportState---------" + state);
        if (state == 1) { //断网
            // A single call still in state 1 gets one chance. The first loss marks isErrorCall and
            // closes in 5000 ms unless registration recovers. A repeated loss before recovery is
            // ignored, and a loss after a recovery redial falls through.
            if (!isMultiCall && mainCallInfo.getCallState() == 1) { //正在拨号中
                Applog.systemOut("------正在拨号---网络异常----- " + isErrorCall + " " + isErrorCallReCall);
                Applog.info("------正在拨号---网络异常----- " + isErrorCall + " " + isErrorCallReCall);
                if (!isErrorCall && !isErrorCallReCall) { //既不是出错重连的CallEvent 也没处理走到这 5秒后关闭页面
                    isErrorCall = true;
                    Applog.info("-------等待重连5秒后关闭界面------");
                    handler.postDelayed(delayQuit, ERROR_CALL_DELAY);
                    return;
                } else if (isErrorCall && !isErrorCallReCall) { //走到这 只拨一次 不需要管
                    return;
                } else if (isErrorCall && isErrorCallReCall) {
                    //只进入过重连的CallEvent
                }
            }
            ToastUtils.showLongToast(getResources().getString(R.string.network_error));
            Applog.info("------打电话 网络异常-----");
            // A connected single call waits 30000 ms for registration to recover; a conference, or
            // a call that is not connected, closes at once.
            if (isCalling) { //正在通话中 断网 并且收不到sip反馈
                Applog.systemOut("----通话中 30秒后 关闭--------");
                Applog.info("----通话中 30秒后 关闭--------");
                if (!isMultiCall) {
                    handler.postDelayed(delayQuit, DELAY_QUIT);
                } else {
                    shouldClose(true);
                }
            } else { //不在通话中了 结束本页面
                Applog.systemOut("-----------不在通话中 马上关闭--------------");
                Applog.info("-----------不在通话中 马上关闭--------------");
                shouldClose(true);
            }
        }
    }

    /**
     * POSTING runs this on the poster's thread. It keeps the old id for the later hang-up and
     * swaps in the new session without touching the view.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlerReCall(ReCallEvent reCallEvent) {
        Applog.systemOut("-----handlerReCall----" + reCallEvent.isHangeup());
        isRecall = true;
        oldId = mainCallInfo.getCallId();
        mainCallInfo = reCallEvent.getSipCallSession();
        ModuleSipManager.mainCallSession = mainCallInfo;
    }

    /**
     * Runs on a background thread, hence the thread-safe toast variant.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleSipRegister(SipRegisterEvent sipRegisterEvent) {
        Applog.systemOut("---InCall--handleSipRegister----" + sipRegisterEvent.getCode());
        // Only a 200 registration result triggers a redial.
        if (sipRegisterEvent.getCode() == 200) {
            if (isCalling && !isMultiCall) {//正在单人通话中
                ToastUtils.showLongToastSafe(R.string.network_recover);
                Applog.info("-----正在通话中 网络恢复 准备重拨-----");
                Applog.systemOut("-----正在通话中 网络恢复 准备重拨-----");
                handler.removeCallbacks(delayQuit);
                reCall();
            } else if (isErrorCall) { //拨电话 报错了 无网络
                Applog.info("-----拨打电话出错 网络恢复 准备重拨-----");
                Applog.systemOut("-----拨打电话出错 网络恢复 准备重拨-----");
                handler.removeCallbacks(delayQuit);
                // The flags change before the redial, so the next transport loss on the new
                // attempt falls through to normal handling.
                isErrorCall = false;
                isErrorCallReCall = true;
                reCall();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleCallingNetwrokPoor(CallingNetworkPoorEvent callingNetworkPoorEvent) {
        Applog.systemOut("------handleCallingNetwrokPoor-----");
        Applog.info("------handleCallingNetwrokPoor-----");
        reCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallResultEvent(CallResultEvent callResultEvent) {
        if (callResultEvent.getResult() != 0) {
            // A failed result before the call was placed asks for the system call view.
            if (mainCallInfo.getCallState() == -2) { //还未拨打 就返回失败
                onCallStateChangeListener.shouldShowSystemCallView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleUpdateRealCallEvent(UpdateRealCallEvent updateRealCallEvent) {
        Applog.systemOut("CallHelperServiceCallHelperService UpdateRealCallEvent:" + updateRealCallEvent.getCallEvent());
        Applog.info("CallHelperServiceCallHelperService UpdateRealCallEvent:" + updateRealCallEvent.getCallEvent());
        if (updateRealCallEvent.getCallEvent() != null) {
            Applog.systemOut("CallHelperServiceCallHelperService UpdateRealCallEvent getDomain:" + updateRealCallEvent.getCallEvent().getDomain());
            Applog.info("CallHelperServiceCallHelperService UpdateRealCallEvent getDomain:" + updateRealCallEvent.getCallEvent().getDomain());
        }
        // Replaces the event reCall resends; a null event makes reCall fall back to callTo.
        callEvent = updateRealCallEvent.getCallEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleInCallViewDestory(InCallViewDestroyEvent event) {
        Applog.info("--------handleInCallViewDestory-----");
        // The call view is gone, so the call is hung up and closing starts.
        shouldClose(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleInCallStop(InCallStopEvent event) {
        onCallStateChangeListener.shouldShowSystemCallView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSelfHangeup(SelfHangeupEvent selfHangeupEvent) {
        Applog.info("--------handleSelfHangeup----");
        // Set before closing so the end tone, the toast and any redial are suppressed and the
        // upload records a user hang-up; no HangupEvent is posted from here.
        isSelfHangeup = true;
        shouldClose(false);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleSelfHandsfree(SelfHandsfreeEvent selfHandsfreeEvent) {
        // Stored only; it takes effect at the next call confirmation.
        isHandsfree = selfHandsfreeEvent.isOn();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleSelfMute(SelfMuteEvent selfMuteEvent) {
        isMute = selfMuteEvent.isOn();
    }

    /**
     * 关闭callview
     */
    private void shouldClose(boolean isHangup) {
        Applog.systemOut("-------shouldClose----- " + isHangup);
        Applog.info("-------shouldClose----- " + isHangup);
        // Set first, so a redial already queued cannot go out.
        isShouldClose = true;
        if (isHangup) {
            // Only callers that pass true hang up the current call id, with code 0.
            HangupEvent.post(new HangupEvent(mainCallInfo.getCallId(), 0));
        }
        handler.removeCallbacks(reCallRunable);
        // Unregistering here stops every subscriber before the view closes; the teardown itself
        // happens in onDestroy.
        EventBusUtil.unregister(this);
        onCallStateChangeListener.shouldCloseView();
    }
}
