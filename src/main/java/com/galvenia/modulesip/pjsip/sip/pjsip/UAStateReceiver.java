/*
 * Receives pjsua callbacks from the native SIP stack and turns them into app behaviour:
 * incoming-call screening and ringing, call-state and media-state handling, transport-state
 * notifications and the stack's timer scheduling. Each call's SipCallSession is kept in callsList
 * and refreshed from the stack by updateCallInfoFromStack on each call or media event. Changes are
 * published as a new object through CallChangeEvent. Decisions to reject, redial or answer compare
 * the new call with ModuleSipManager.mainCallSession and ModuleSipManager.isHasCallView.
 * initService must run before calls arrive, because the callbacks use pjService and the wake lock
 * it creates. stopService clears timers and sessions and releases the keyguard and wake locks.
 */
package com.galvenia.modulesip.pjsip.sip.pjsip;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.NetworkUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.libraryeventbus.event.TransportStateEvent;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.R;
import com.galvenia.modulesip.event.AddCallLogEvent;
import com.galvenia.modulesip.event.AgainCallChangeEvent;
import com.galvenia.modulesip.event.AnserEvent;
import com.galvenia.modulesip.event.CallChangeEvent;
import com.galvenia.modulesip.event.CallRealConfirmedEvent;
import com.galvenia.modulesip.event.HangupEvent;
import com.galvenia.modulesip.event.ReCallEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.api.SipConfigManager;
import com.galvenia.modulesip.pjsip.sip.api.SipUri;
import com.galvenia.modulesip.pjsip.sip.service.SipService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.SWIGTYPE_p_int;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_transaction;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pj_stun_nat_detect_result;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_redirect_op;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_med_tp_state_info;

/**
 * The overrides are invoked by the pjsua stack. Work that is not done inline is posted to the
 * service executor or to the cached thread pool.
 */
public class UAStateReceiver extends Callback {
    /**
     * Set by initService. Several callbacks dereference it and its service without a null check,
     * so it has to be set before the stack starts calling in.
     */
    private PjSipService pjService;

    /**
     * Pending timer tasks keyed by pjsua timer entry id, guarded by reentrantLock in
     * timer_schedule, in the timer task and in timer_cancel.
     */
    private SparseArray<Runnable> timerRunnables;
    /**
     * Sessions keyed by call id and guarded by synchronizing on the array itself. An existing
     * entry is updated in place rather than replaced.
     */
    private SparseArray<SipCallSession> callsList;
    private ReentrantLock reentrantLock = new ReentrantLock();
    /**
     * Headset button preference read in reconfigure: 0 hangs up, 1 toggles mute and 2 holds (see
     * handleHeadsetButton).
     */
    private int mPreferedHeadsetAction;
    private boolean mPlayWaittone;
    /**
     * Created once in initService and acquired for 2000 ms when the incoming-call screen is
     * launched, so the screen lights up.
     */
    private PowerManager.WakeLock inCallViewLock;
    private AudioManager audioManager;
    /**
     * Last transport state seen by postTransportState; it starts at 0.
     */
    private int sipState;
    private int mMicroSource;
    /**
     * Keyguard lock disabled when the incoming-call screen starts. It is volatile because it is
     * written on a pooled thread and read and cleared in on_call_state and stopService.
     */
    private volatile KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Constructor
     */
    public UAStateReceiver() {
        super();
        timerRunnables = new SparseArray<Runnable>();
        callsList = new SparseArray<SipCallSession>();
    }

    /**
     * Here we start the activity that wil handle call interface when a call is
     * incoming
     */

    @Override
    public void on_incoming_call(final int accountId, final int callId, SWIGTYPE_p_pjsip_rx_data rdata) {
        final SipCallSession callInfo;
        try {
            // Refresh or create the session from the stack before any decision, so the remote
            // contact and state below describe this INVITE.
            callInfo = updateCallInfoFromStack(callId, null);

            Applog.info("-----on_incoming_call------ " + callId + " " + callInfo.getRemoteContact());
            Applog.systemOut("-----on_incoming_call------ " + callId + " " + callInfo.getRemoteContact());

            // A cellular call in progress takes priority. The SIP call is rejected with 486 (Busy
            // Here) and is still recorded in the call log as incoming.
            if (pjService != null && pjService.service != null && pjService.service.getGSMCallState() != TelephonyManager.CALL_STATE_IDLE) {
                HangupEvent.post(new HangupEvent(callId, 486));
                callInfo.setIncoming(true);
                AddCallLogEvent.post(new AddCallLogEvent(callInfo));
                Applog.info("-----已经有系统电话 挂断-----");
                return;
            }
        } catch (SipService.SameThreadException e) {
            LogFinalUtils.logForException(e);
            return;
        }

        // When a main session exists, every branch below rejects, redials or answers and then
        // returns. The normal ringing path further down runs only when there is no main session.
        if (ModuleSipManager.mainCallSession != null) {
            // A conference already in progress accepts no further calls.
            if (ModuleSipManager.mainCallSession.isMultiCall()) {
                Applog.systemOut("------已经有多方电话 挂断----- ");
                Applog.info("------已经有多方电话 挂断-----");
                HangupEvent.post(new HangupEvent(callId, 486));
                callInfo.setIncoming(true);
                AddCallLogEvent.post(new AddCallLogEvent(callInfo));
                return;
            }

            // The main session has a real call id and is in state 4 or 5. The same remote user
            // calling again is treated as a redial and auto-answered; any other user is rejected
            // and logged.
            if ((ModuleSipManager.mainCallSession.getCallId() != -1)
                    && (ModuleSipManager.mainCallSession.getCallState() == 5 ||
                    ModuleSipManager.mainCallSession.getCallState() == 4)) {
                String remContact = ModuleSipManager.mainCallSession.getRemoteContact();

                String remoteContact = callInfo.getRemoteContact();

                // Callers are matched on the parsed userName of each contact.
                SipUri.ParsedSipContactInfos parseSipContact = SipUri.parseSipContact(remContact);
                SipUri.ParsedSipContactInfos parseSipContact1 = SipUri.parseSipContact(remoteContact);
                if (!parseSipContact.userName.equals(parseSipContact1.userName)) {
                    Applog.systemOut("------已经有SIP电话 挂断----- ");
                    Applog.info("------已经有SIP电话 挂断-----");
                    HangupEvent.post(new HangupEvent(callId, 486));
                    callInfo.setIncoming(true);
                    AddCallLogEvent.post(new AddCallLogEvent(callInfo));
                    return;
                }
                // Stop the ring and reset the audio settings before the redial is announced
                // through ReCallEvent and answered with 200.
                pjService.mediaManager.stopRing();
                pjService.mediaManager.stopRingAndUnfocus();
                pjService.mediaManager.resetSettings();

                Applog.systemOut("--接听电话---发现是重拨---");
                Applog.info("---接听电话--发现是重拨---");
                ReCallEvent.post(new ReCallEvent(callInfo, true));
                AnserEvent.post(new AnserEvent(callId, 200));
            } else {

                // The main session is not in state 4 or 5, or it has call id -1. The new call is
                // rejected in every case below except one: the main session is an active incoming
                // call from the same user.
                String remoteContact = callInfo.getRemoteContact();
                SipUri.ParsedSipContactInfos parseSipContact = SipUri.parseSipContact(remoteContact);
                String userName = parseSipContact.userName;

                // tag decides whether the rejected call is also written to the call log. It stays
                // false when the caller matches the main session.
                boolean tag = false;

                if (ModuleSipManager.mainCallSession.getCallId() != -1) {
                    String remContact = ModuleSipManager.mainCallSession.getRemoteContact();

                    SipUri.ParsedSipContactInfos parseRemContact = SipUri.parseSipContact(remContact);
                    if (parseRemContact.userName.equals(userName)) {
                        if (ModuleSipManager.mainCallSession.isActive()) {
                            Applog.info("-------电话还没有接，就有重复电话来了--- " + ModuleSipManager.mainCallSession.isIncoming());
                            Applog.systemOut("-------电话还没有接，就有重复电话来了--- " + ModuleSipManager.mainCallSession.isIncoming());
                            // An outgoing main call to the same user is kept and the crossing
                            // incoming call is rejected. For an incoming main call, the new INVITE
                            // gets 180 Ringing and is handed over through ReCallEvent.
                            if (!ModuleSipManager.mainCallSession.isIncoming()) {
                                HangupEvent.post(new HangupEvent(callId, 486));
                            } else {
                                int code = 0;
                                try {
                                    // The code treats 0 as success. Any other code is shown in a
                                    // toast, and the call is hung up.
                                    code = pjService.callAnswer(callId, 180);
                                } catch (SipService.SameThreadException e) {
                                    e.printStackTrace();
                                }
                                Applog.info("-----callAnswer-180--- " + code);
                                Applog.systemOut("-----callAnswer-180--- " + code);
                                if (code != 0) {
                                    ToastUtils.showLongToastSafe(LibraryCommonManager.appContext.getResources().getString(R.string.toast_call_error) + " " + code);

                                    try {
                                        code = pjService.callHangup(callId, 0);
                                        Applog.info("-----callHangup--code-- " + code);
                                        Applog.systemOut("-----callHangup--code-- " + code);
                                    } catch (SipService.SameThreadException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                ReCallEvent.post(new ReCallEvent(callInfo, true));
                            }
                        } else {
                            Applog.info("-------电话还没有接，就用重复电话来了--但是已经挂断--- ");
                            Applog.systemOut("-------电话还没有接，就用重复电话来了--但是已经挂断--- ");
                            HangupEvent.post(new HangupEvent(callId, 486));
                        }

                        return;
                    } else {
                        tag = true;
                    }
                } else {
                    // With call id -1, the main session's raw remote contact string is compared
                    // with the parsed user name. A mismatch marks the rejected call for logging.
                    if (!ModuleSipManager.mainCallSession.getRemoteContact().equals(userName)) {
                        tag = true;
                    }
                }

                Applog.info("-------才启动界面---就有通话来--- " + tag);
                Applog.systemOut("-------才启动界面---就有通话来--- " + tag);
                HangupEvent.post(new HangupEvent(callId, 486));

                if (tag) {
                    callInfo.setIncoming(true);
                    AddCallLogEvent.post(new AddCallLogEvent(callInfo));
                }
            }
            return;
        }

        // Extract sip uri from contact header
        final String remContact = callInfo.getRemoteContact();

        // Leave the call in early state so that we could easily answer when
        // call activity will effectively be launched
        callInfo.setIncoming(true);
        // The intent is built from callInfo after it has been flagged incoming.
        final Intent callHandlerIntent = SipService.buildCallUiIntentFromIncomming(callInfo);

        int code = 0;
        try {
            // Send 180 Ringing at once. If that fails, the call is hung up and mainCallSession is
            // cleared, so a later call is not screened against it.
            code = pjService.callAnswer(callId, 180);
        } catch (SipService.SameThreadException e) {
            e.printStackTrace();
        }

        Applog.info("-----callAnswer-180--- " + code);
        Applog.systemOut("-----callAnswer-180--- " + code);
        if (code != 0) {
            ToastUtils.showLongToastSafe(LibraryCommonManager.appContext.getResources().getString(R.string.toast_call_error) + " " + code);

            try {
                code = pjService.callHangup(callId, 0);
                Applog.info("-----callHangup--code-- " + code);
                Applog.systemOut("-----callHangup--code-- " + code);
            } catch (SipService.SameThreadException e) {
                e.printStackTrace();
            }

            ModuleSipManager.mainCallSession = null;
            return;
        }

        //Start ring activity
        CachedThreadPoolUtils.getInstance().execute(()->{
            if(pjService.mediaManager != null) {
                pjService.mediaManager.startRing(remContact);
            }
            final Context app = pjService.service;
            Applog.systemOut("------launchCallHandler------ " + String.valueOf(callInfo));
            Applog.info("------launchCallHandler---start--");

            PendingIntent.getActivity(app, 0, callHandlerIntent, 0);

            try {
                // The wake lock releases itself after 2000 ms. The keyguard lock is kept in
                // keyguardLock so that on_call_state (state 6) or stopService can re-enable it.
                inCallViewLock.acquire(2000);
                KeyguardManager km = (KeyguardManager) (pjService.service).getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock kl = km.newKeyguardLock("CustomLockScreen");
                kl.disableKeyguard();
                keyguardLock = kl;

                // Tell the function service, when one is registered, that the call screen is
                // loading.
                if (FunctionServiceManager.sBoxFunctionService != null) {
                    FunctionServiceManager.sBoxFunctionService.inCallActivityLoad("true");
                }

                app.startActivity(callHandlerIntent);
                Applog.systemOut("------launchCallHandler---end--");
                Applog.info("------launchCallHandler---end--");
            } catch (Exception e) {
                // Failures while waking, unlocking or starting the activity are only logged. The
                // 180 already sent and the ring already started are not undone.
                LogFinalUtils.logForException(e);
                Applog.systemOut("------launchCallHandler---Exception--" + e.getMessage());
            }

        });

        Applog.info("-----on_incoming_call--end---");

    }

    /**
     * Call state has changed
     */

    @Override
    public void on_call_state(int callId, pjsip_event e) {
        // Let the native call-state handler run first, then read the updated state from the stack.
        pjsua.css_on_call_state(callId, e);

        try {
            SipCallSession callInfo = updateCallInfoFromStack(callId, e);

            int state = callInfo.getCallState();
            Applog.info("-------on_call_state-------   " + state + " id " + callId);
            Applog.systemOut("-------on_call_state-------   " + state + " id " + callId + " " + callInfo.getLastStatusComment());
            // In state 1, with the main session confirmed (state 5) for the same user, this is a
            // redial. With the main session's comment equal to "Again", or its state 8, for the
            // same user, this is a retry. Both cases post their own event and return without the
            // usual broadcast. With no main session, the call is hung up with 486.
            if (state == 1) {
                SipCallSession mainCallSession = ModuleSipManager.mainCallSession;
                if (mainCallSession != null) {
                    if (ModuleSipManager.mainCallSession.getCallId() != -1 && ModuleSipManager.mainCallSession.getCallState() == 5) {
                        String remContact = ModuleSipManager.mainCallSession.getRemoteContact();
                        String remoteContact = callInfo.getRemoteContact();
                        SipUri.ParsedSipContactInfos parseSipContact = SipUri.parseSipContact(remContact);
                        SipUri.ParsedSipContactInfos parseSipContact1 = SipUri.parseSipContact(remoteContact);
                        if (parseSipContact.userName.equals(parseSipContact1.userName)) {
                            Applog.systemOut("------拨打电话--重拨---");
                            Applog.info("------拨打电话--重拨---");
                            ReCallEvent.post(new ReCallEvent(callInfo, false));
                            return;
                        }
                    } else if (ModuleSipManager.mainCallSession.getLastStatusComment() != null && ModuleSipManager.mainCallSession.getLastStatusComment().equals("Again") || ModuleSipManager.mainCallSession.getCallState() == 8) {
                        String remContact = ModuleSipManager.mainCallSession.getRemoteContact();
                        String remoteContact = callInfo.getRemoteContact();
                        SipUri.ParsedSipContactInfos parseSipContact = SipUri.parseSipContact(remContact);
                        SipUri.ParsedSipContactInfos parseSipContact1 = SipUri.parseSipContact(remoteContact);
                        if (parseSipContact.userName.equals(parseSipContact1.userName)) {
                            Applog.systemOut("------拨打电话--Again--- ");
                            Applog.info("------拨打电话--Again--- ");
                            AgainCallChangeEvent.post(new AgainCallChangeEvent(callInfo));
                            return;
                        }
                    }

                } else {
                    Applog.systemOut("------拨打电话 发现界面已经关闭----- ");
                    Applog.info("------拨打电话 发现界面已经关闭-----");
                    HangupEvent.post(new HangupEvent(callId, 486));
                }

            } else if (state == 4) {

                // States 4 and 5 hang up with 486 when no call view is open. They still fall
                // through to the broadcast at the end.
                if (!ModuleSipManager.isHasCallView) {
                    Applog.systemOut("-----电话界面已经关闭----- ");
                    Applog.info("-----电话界面已经关闭----- ");
                    HangupEvent.post(new HangupEvent(callId, 486));
                }

            } else if (state == 5) {
                if (!ModuleSipManager.isHasCallView) {
                    Applog.systemOut("-----电话界面已经关闭----- ");
                    Applog.info("-----电话界面已经关闭----- ");
                    HangupEvent.post(new HangupEvent(callId, 486));
                }

                // On reaching state 5, the ringtone stops and any pending DTMF for this call is
                // sent through the executor.
                if (pjService.mediaManager != null) {
                    pjService.mediaManager.stopRing();
                }
                sendPendingDtmf(callInfo.getCallId());
            } else if (state == 6) {

                Applog.systemOut("-------callState----DISCONNECTED-- " + ModuleSipManager.isHasCallView);
                Applog.info("-------callState----DISCONNECTED-- " + ModuleSipManager.isHasCallView);

                // When isHasCallView is false, this sleeps 2000 ms on the callback thread before
                // teardown. An interrupt is printed and teardown continues.
                try {
                    if (!ModuleSipManager.isHasCallView) {
                        Applog.systemOut("----IncallActivity还未启动 等待2秒----");
                        Applog.info("----IncallActivity还未启动 等待2秒----");
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                if (pjService.mediaManager != null) {

                    // Audio is reset only when this is the main call or no main session remains,
                    // so ending a secondary call leaves the main call's audio as it is.
                    SipCallSession mainCallSession = ModuleSipManager.mainCallSession;
                    if (mainCallSession != null) {
                        if (mainCallSession.getCallId() == callId) {
                            pjService.mediaManager.stopRingAndUnfocus();
                            pjService.mediaManager.resetSettings();
                            pjService.mediaManager.unsetAudioInCall();
                        }
                    } else {
                        pjService.mediaManager.stopRingAndUnfocus();
                        pjService.mediaManager.resetSettings();
                        pjService.mediaManager.unsetAudioInCall();
                    }

                }

                pjService.stopDialtoneGenerator(callId);
                pjService.stopWaittoneGenerator(callId);
                // An extra hangup with 603 (Decline) is posted only for an outgoing call whose
                // status and reason codes both differ from 200 and whose comment contains "Request
                // Timeout".
                if (callInfo.getLastStatusCode() != 200 && callInfo.getLastReasonCode() != 200) {
                    if (!callInfo.isIncoming() && callInfo.getLastStatusComment() != null && callInfo.getLastStatusComment().contains("Request Timeout")) {
                        HangupEvent.post(new HangupEvent(callInfo.getCallId(), 603));
                    }
                }

                SipCallSession mainCallSession = ModuleSipManager.mainCallSession;
                KeyguardManager.KeyguardLock kl = keyguardLock;
                // The keyguard is re-enabled only for the main call or when no main session is
                // left, the same rule as the audio reset above.
                if (kl != null && (mainCallSession == null || mainCallSession.getCallId() == callId)) {
                    kl.reenableKeyguard();
                    keyguardLock = null;
                }
                // A disconnected call that is not the main session gets applyDisconnect.
                if (mainCallSession != null && mainCallSession.getCallId() != callInfo.getCallId()) {
                    callInfo.applyDisconnect();
                }
            }

            // Every state change that did not return early is broadcast, the disconnect included.
            onBroadcastCallState(callInfo);
        } catch (SipService.SameThreadException ex) {
            LogFinalUtils.logForException(ex);
        }

    }

    /**
     * Registration state has changed
     */

    @Override
    public void on_reg_state(final int accountId) {
        Applog.info("----------on_reg_state---------");
        Applog.systemOut("------on_reg_state--------");
        // The profile refresh is deferred to the service executor instead of running inside the
        // registration callback.
        pjService.service.getExecutor().post(new Runnable() {

            @Override
            public void run() {
                try {
                    pjService.updateProfileStateFromService(accountId);
                } catch (SipService.SameThreadException e) {
                    LogFinalUtils.logForException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Buddy state has changed
     */
    @Override
    public void on_buddy_state(int buddyId) {

    }

    @Override
    public void on_call_media_state(int callId) {
        Applog.info("---on_call_media_state--");
        Applog.systemOut("---on_call_media_state--");
        // The native media handler runs first, so the media information is current when
        // updateCallInfoFromStack reads it.
        pjsua.css_on_call_media_state(callId);

        if (pjService.mediaManager != null) {
            // Any media update stops the ringtone, whatever the media status.
            pjService.mediaManager.stopRing();

        }

        try {
            SipCallSession call = updateCallInfoFromStack(callId, null);

            boolean active = false, hasLocalConf = false;
            int confPort = call.getConfPort();
            int mediaStatus = call.getMediaStatus();

            // First, connect the call to the local conference port if its media is active or remotely held
            if (mediaStatus == 1 ||
                    mediaStatus == 3) {

                // Connect the call to local sound device
                pjsua.conf_connect(confPort, 0);
                // Port 0 is connected in both directions, giving two-way audio between the call
                // and the sound device.
                pjsua.conf_connect(0, confPort);

                if (pjService.mediaManager != null) {
                    pjService.mediaManager.setAudioInCall();
                    pjService.mediaManager.setSoftwareVolume();
                }

                active = true;
            }

            // Second, connect or disconnect the other active calls to this call media port
            Applog.info("----on_call_media_state1--start---");
            // Bridge the calls. When this call is active, each other active call whose media is
            // also active or remotely held is connected both ways, forming a local conference.
            // Otherwise the links between the two are removed.
            synchronized (callsList) {
                if (callsList != null) {
                    for (int i = 0; i < callsList.size(); i++) {
                        SipCallSession otherCall = callsList.valueAt(i);
                        // Skip ourself
                        if (otherCall != null && otherCall != call) {
                            int otherMediaStatus = otherCall.getMediaStatus();

                            // Skip calls without media
                            if (otherMediaStatus == 0) {
                                continue;
                            }

                            if (!otherCall.isActive()) {
                                continue;
                            }
                            int otherConfPort = otherCall.getConfPort();
                            boolean otherActive = false;
                            // Example: this call with status 1 and another active call with status
                            // 3 are connected both ways. If this call's status is neither 1 nor 3,
                            // each other active call with media is disconnected from it instead.
                            if (active && (otherMediaStatus == 1 ||
                                    otherMediaStatus == 3)) {
                                otherActive = true;
                            }

                            if (otherActive) {
                                pjsua.conf_connect(confPort, otherConfPort);
                                pjsua.conf_connect(otherConfPort, confPort);
                                hasLocalConf = true;
                            } else {
                                // A port of -1 has no connection to remove.
                                if (confPort == -1) {
                                    Applog.info("------on_call_media_state获取值出问题------");
                                } else {
                                    pjsua.conf_disconnect(confPort, otherConfPort);
                                    pjsua.conf_disconnect(otherConfPort, confPort);
                                }
                            }

                            // hasLocalConf is set for any other active call with media, whether it
                            // was connected or disconnected. The wait tone below therefore plays
                            // only when no such call exists.
                            hasLocalConf = true;
                        }
                    }
                }
            }

            Applog.info("----on_call_media_state1--end---");

            // The wait tone applies only when play_waittone_on_hold is enabled. It starts for
            // status 3 with no other active call that has media, and stops in every other case.
            if (mPlayWaittone) {
                // Play waittone if there is remote HOLD and NO other established call
                if (mediaStatus == 3 && !hasLocalConf) {
                    pjService.startWaittoneGenerator(callId);
                } else {
                    pjService.stopWaittoneGenerator(callId);
                }
            }
            call.setMediaStatus(call.getMediaStatus());
            // The refreshed session is stored back under its call id.
            callsList.put(call.getCallId(), call);
        } catch (SipService.SameThreadException e) {
            LogFinalUtils.logForException(e);
        }
    }

    @Override
    public void on_call_media_transport_state(int call_id, pjsua_med_tp_state_info info) {
        // Do nothing
    }

    @Override
    public void on_call_tsx_state(int call_id, SWIGTYPE_p_pjsip_transaction tsx, pjsip_event e) {
    }

    @Override
    public void on_call_transfer_status(int call_id, int status_code, pj_str_t status_text, int final_x,
                                        SWIGTYPE_p_int p_cont) {
        // Integer division picks the status class: 202 / 100 = 2, so any 2xx transfer result hangs
        // up the transferred call with code 0. 1xx and error codes leave the call up.
        if (status_code / 100 == 2) {
            HangupEvent.post(new HangupEvent(call_id, 0));
        }
    }

    @Override
    public int on_validate_audio_clock_rate(int nativeClockRate) {
        // Display warning if needed, because audio subsystem cannot handle
        if (-1 == nativeClockRate) {
            if (ModuleSipManager.mainCallSession != null) {
                Applog.info("------on_validate_audio_clock_rate---有问题---");
                ToastUtils.showLongToastSafe(R.string.toast_call_error);
                HangupEvent.post(new HangupEvent(ModuleSipManager.mainCallSession.getCallId(), 0, true));
            }
            return 0;
        }

        // Any other rate is checked by pjService. -1 is returned when no service is set.
        if (pjService != null) {
            setAudoOpen();
            return pjService.validateAudioClockRate(nativeClockRate);
        }
        return -1;
    }


    @Override
    public void on_transport_state(int state) {
        Applog.info("--------on_transport_state------" + state);
        Applog.systemOut("-----on_transport_state----" + state);

        postTransportState(state);

    }

    /**
     * Posts a TransportStateEvent only when the state leaves 0. For example, 0→2 posts and 2→3
     * does not; 3→0 posts nothing, but the next move to a non-zero state posts again. synchronized
     * keeps the read and the write of sipState together across threads.
     */
    private synchronized void postTransportState(int newState) {
        if (sipState == 0) {
            if (newState >= 1) {
                TransportStateEvent.post(new TransportStateEvent(newState));
            }
        }

        sipState = newState;
        Applog.systemOut("-----on_transport_state----" + sipState);
    }

    @Override
    public pjsip_redirect_op on_call_redirected(int call_id, pj_str_t target_uri) {
        // Every redirect target is accepted.
        return pjsip_redirect_op.PJSIP_REDIRECT_ACCEPT;
    }

    @Override
    public void on_pager(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime_type, pj_str_t text) {
        // Nothing yet
    }

    @Override
    public void on_pager_status(int call_id, pj_str_t to, pj_str_t body, pjsip_status_code status, pj_str_t reason) {
        // Nothing yet
    }

    @Override
    public void on_mwi_info(int acc_id, pj_str_t mime_type, pj_str_t body) {
        // Nothing yet
    }

    @Override
    public void on_nat_detect(pj_stun_nat_detect_result res) {
        if (pjService != null) {
            pjService.setDetectedNatType(res.getNat_type_name(), res.getStatus());
        }
    }

    @Override
    public int on_set_micro_source() {
        // Returns the audio source chosen in reconfigure, or 0 until reconfigure has run.
        return mMicroSource;
    }

    @Override
    public int timer_schedule(int timer_type, final int entry_id, int msec_delay) {

        // For android some delay are critical, so we increase them
        if (msec_delay < 10) {
            // Delays under 10 ms get 10 ms added: 0 becomes 10 and 5 becomes 15. Delays of 10 ms
            // and above are unchanged.
            msec_delay += 10;
        }

        try {
            // While the network is down, a delay of exactly 32000 ms is cut to 3000 ms. An
            // exception from the check is swallowed and the delay is kept.
            if (!NetworkUtil.isConnected(LibraryCommonManager.appContext) && msec_delay == 32000) {
                Applog.info("------断网后 更改TIME时间-----");
                msec_delay = 3 * 1000;
            }
        } catch (Exception e) {
        }

        reentrantLock.lock();
        try {
            // Rescheduling an entry id first removes its pending runnable from the executor and
            // the map, so each id has one queued task at a time.
            if (null != timerRunnables.get(entry_id)) {
                pjService.service.getExecutor().removeCallbacks(timerRunnables.get(entry_id));
                timerRunnables.remove(entry_id);

            }
        } finally {
            reentrantLock.unlock();
        }

        // When it runs, the task claims its map entry under the lock. If the entry is gone, or the
        // lock is not obtained within 1 second, nothing fires. Otherwise the entry is removed, and
        // pj_timer_fire runs outside the lock, and only while pjStart is true.
        Runnable timerTask = new Runnable() {
            public void run() {
                boolean doFire = false;
                try {
                    try {
                        if (reentrantLock.tryLock(1, TimeUnit.SECONDS)) {
                            if (timerRunnables.get(entry_id) != null) {
                                Runnable r = timerRunnables.get(entry_id);
                                if (r != null) {
                                    timerRunnables.remove(entry_id);
                                    doFire = true;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } finally {
                    // Only release the lock if it was actually acquired
                    if (reentrantLock.isHeldByCurrentThread()) {
                        reentrantLock.unlock();
                    }
                }

                if (doFire && pjService.service.pjStart) {
                    pjsua.pj_timer_fire(entry_id);
                }
            }
        };
        // Posting and recording the task happen under one hold of the lock. A task with a short
        // delay therefore cannot check the map before its own entry is in it.
        reentrantLock.lock();
        try {
            pjService.service.getExecutor().postDelayed(timerTask, msec_delay);
            timerRunnables.put(entry_id, timerTask);
        } finally {
            reentrantLock.unlock();
        }
        // Returns 1 to report the timer as scheduled.
        return 1;
    }

    @Override
    public int timer_cancel(int timer_type, int entry_id) {
        boolean found = false;
        try {
            if (reentrantLock.tryLock(1, TimeUnit.SECONDS)) {
                if (timerRunnables.get(entry_id) != null) {
                    pjService.service.getExecutor().removeCallbacks(timerRunnables.get(entry_id));
                    timerRunnables.remove(entry_id);
                    found = true;
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Only release the lock if it was actually acquired
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        if (found) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public pj_str_t get_invite_user_param(pj_str_t remote_uri) {
        return pjsua.pj_str_copy("");
    }

    @Override
    public void on_setup_audio(int before) {
    }

    @Override
    public void on_teardown_audio() {
    }

    @Override
    public void on_rtp_state(int call_id, int state) {
        Applog.systemOut("------on_rtp_state---------- " + call_id + " " + state);
        Applog.info("------on_rtp_state---------- " + call_id + " " + state);

        // RTP state 1 posts CallRealConfirmedEvent for the call and state 2 shows a poor-network
        // toast. Other values are only logged.
        if (state == 1) {

            CallRealConfirmedEvent.post(new CallRealConfirmedEvent(call_id));

        } else if (state == 2) {

            ToastUtils.showShortToastSafe(R.string.toast_call_network_poor);

        }

    }

    /**
     * Notify app of current calls state
     */
    private void onBroadcastCallState(SipCallSession ci) {
        Applog.systemOut("UAStateReceiver onBroadcastCallState callInfo:" + ci.toString());
        Applog.info("UAStateReceiver onBroadcastCallState callInfo:" + ci.toString());
        // Subscribers get a new SipCallSession built from ci, not the instance in callsList that
        // later callbacks keep updating.
        SipCallSession callInfo = new SipCallSession(ci);
        CallChangeEvent.post(new CallChangeEvent(callInfo));
    }

    /**
     * Update call info from event stack
     *
     * @throws SipService.SameThreadException
     */
    private SipCallSession updateCallInfoFromStack(Integer callId, pjsip_event event)
            throws SipService.SameThreadException {

        SipCallSession callInfo;
        // Look up or create the session under the lock, but update it from the stack outside the
        // lock, so readers of callsList are not blocked during the native query. The put
        // afterwards also stores a newly created session.
        synchronized (callsList) {
            callInfo = callsList.get(callId);
            if (callInfo == null) {
                callInfo = new SipCallSession();
                callInfo.setCallId(callId);
            }
        }

        PjSipCalls.updateSessionFromPj(callInfo, event, pjService.service);
        synchronized (callsList) {
            callsList.put(callId, callInfo);
        }

        return callInfo;

    }

    public SipCallSession getCallInfo(Integer callId) {
        synchronized (callsList) {
            // Returns null for an unknown call id.
            return callsList.get(callId, null);
        }
    }

    /**
     * Returns an array of the non-null sessions collected under the lock. Callers can iterate it
     * while callbacks keep changing callsList.
     */
    public SipCallSession[] getCalls() {
        if (callsList != null) {
            List<SipCallSession> calls = new ArrayList<SipCallSession>();

            synchronized (callsList) {
                for (int i = 0; i < callsList.size(); i++) {
                    SipCallSession call = callsList.valueAt(i);
                    if (call != null) {
                        calls.add(call);
                    }
                }
            }
            return calls.toArray(new SipCallSession[calls.size()]);
        } else {
            return new SipCallSession[]{};
        }
    }

    /**
     * Initialize the receiver with service context
     */
    public void initService(PjSipService aService) {
        // Must run before any callback that uses pjService. The wake lock is created only on the
        // first call, so repeated calls reuse it.
        pjService = aService;

        if (inCallViewLock == null) {
            PowerManager pMgr = (PowerManager) (pjService.service).getSystemService(Context.POWER_SERVICE);

            // So we will light up the screen
            inCallViewLock = pMgr.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE,
                    "target"
            );
        }
    }

    /**
     * Removes each queued timer task from the executor and then empties the map.
     */
    public void clearTimer() {
        if (timerRunnables != null) {
            int size = timerRunnables.size();
            for (int i = 0; i < size; i++) {
                int id = timerRunnables.keyAt(i);
                pjService.service.getExecutor().removeCallbacks(timerRunnables.get(id));
            }
            timerRunnables.clear();
        }
    }

    /**
     * Clear object on service stop
     */
    public void stopService() {
        // Timers are cleared first, then the sessions. The keyguard is re-enabled and the wake
        // lock released if still held, undoing what on_incoming_call acquired.
        clearTimer();
        callsList.clear();

        KeyguardManager.KeyguardLock kl = keyguardLock;
        if (kl != null) {
            kl.reenableKeyguard();
            keyguardLock = null;
        }

        if (inCallViewLock != null) {
            if (inCallViewLock.isHeld()) {
                inCallViewLock.release();
            }
        }
    }

    /**
     * Apply configuration change
     */
    public void reconfigure(Context ctxt) {
        // The headset action defaults to 0 (hang up) and the wait-tone flag defaults to false.
        mPreferedHeadsetAction = SipConfigManager.getPreferenceIntegerValue(ctxt, "headset_action", 0);
        mMicroSource = SipConfigManager.getPreferenceIntegerValue(ctxt, "micro_source");
        mMicroSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        // One specific device model gets the DEFAULT audio source instead of VOICE_COMMUNICATION.
        if (android.os.Build.MODEL.equals("ZTE V890")) {
            mMicroSource = MediaRecorder.AudioSource.DEFAULT;
        }
        mPlayWaittone = SipConfigManager.getPreferenceBooleanValue(ctxt, "play_waittone_on_hold", false);
    }

    /**
     * Returns true when the button press is consumed. An incoming main call in state 2 or 3 is
     * answered with 200, and states 1 to 5 otherwise run the headset action. With no main session,
     * or any other state, it returns false. The work is posted to the executor, so the result is
     * returned before the action runs.
     */
    public boolean handleHeadsetButton() {
        SipCallSession callInfo = ModuleSipManager.mainCallSession;
        if (callInfo != null) {
            int callState = callInfo.getCallState();
            if (callInfo.isIncoming() && (callState == 2 || callState == 3)) {
                if (pjService != null && pjService.service != null) {
                    pjService.service.getExecutor().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pjService.callAnswer(callInfo.getCallId(), pjsip_status_code.PJSIP_SC_OK.swigValue());
                            } catch (SipService.SameThreadException e) {
                                LogFinalUtils.logForException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
                return true;
            } else if (callState == 2 || callState == 3
                    || callState == 1 || callState == 5
                    || callState == 4) {
                if (pjService != null && pjService.service != null) {
                    pjService.service.getExecutor().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Preference 0 hangs up, 2 holds and 1 toggles mute. Any other
                                // value does nothing.
                                if (mPreferedHeadsetAction == 0) {
                                    pjService.callHangup(callInfo.getCallId(), 0);
                                } else if (mPreferedHeadsetAction == 2) {
                                    pjService.callHold(callInfo.getCallId());
                                } else if (mPreferedHeadsetAction == 1) {
                                    pjService.mediaManager.toggleMute();
                                }
                            } catch (SipService.SameThreadException e) {
                                LogFinalUtils.logForException(e);
                            }
                        }
                    });
                }
                return true;
            }
        }
        return false;
    }

    /**
     * DTMF sending runs on the service executor instead of inside the call-state callback.
     */
    private void sendPendingDtmf(final int callId) {
        pjService.service.getExecutor().post(new Runnable() {
            @Override
            public void run() {
                try {
                    pjService.sendPendingDtmf(callId);
                } catch (SipService.SameThreadException e) {
                    LogFinalUtils.logForException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    private void setAudoOpen() {
    }

}
