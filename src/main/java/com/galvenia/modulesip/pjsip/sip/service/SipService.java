/*
 * Hosts the PJSIP stack inside an Android service and drives it from EventBus events. Work that
 * touches the native stack goes through SipServiceExecutor, a Handler on a single HandlerThread,
 * so starts, stops, registrations, calls and audio changes run one at a time in queue order.
 * Connectivity broadcasts and transport failures queue connectRunnable. It fetches server info and
 * the WebRTC config, then schedules addAllAccount1Runable, which retries registration every 10
 * seconds and restarts the stack after repeated misses. Shared state lives in ModuleSipManager's
 * static fields and the pjStart flag. Teardown in onDestroy only happens when onCreate finished
 * normally.
 */
package com.galvenia.modulesip.pjsip.sip.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.DeviceInfoUtil;
import com.galvenia.librarycommon.utils.NetworkUtil;
import com.galvenia.librarycommon.utils.PhoneNumberUtil;
import com.galvenia.librarycommon.utils.RxTimerManager;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.libraryeventbus.event.IpChangeEvent;
import com.galvenia.libraryeventbus.event.NetworkChangeEvent;
import com.galvenia.libraryeventbus.event.SetPjsipLogEvent;
import com.galvenia.libraryeventbus.event.ShowNotificationEvent;
import com.galvenia.libraryeventbus.event.TransportStateEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.bean.responsedata.WebrtcConfig;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarynetwork.sp.IBCSpUtil;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.R;
import com.galvenia.modulesip.datacollection.CollectInfoBean;
import com.galvenia.modulesip.datacollection.CollectionUtil;
import com.galvenia.modulesip.datacollection.NetSignalListener;
import com.galvenia.modulesip.datacollection.SipInfoBean;
import com.galvenia.modulesip.event.AddCallLogEvent;
import com.galvenia.modulesip.event.AnserEvent;
import com.galvenia.modulesip.event.BluetoothOnEvent;
import com.galvenia.modulesip.event.CallEvent;
import com.galvenia.modulesip.event.CallResultEvent;
import com.galvenia.modulesip.event.ChangeVolumeEvent;
import com.galvenia.modulesip.event.CollectionInfosEvent;
import com.galvenia.modulesip.event.HangupEvent;
import com.galvenia.modulesip.event.InCallStopEvent;
import com.galvenia.modulesip.event.MicrophoneMuteEvent;
import com.galvenia.modulesip.event.RealCallEvent;
import com.galvenia.modulesip.event.RecordingCheckEvent;
import com.galvenia.modulesip.event.RingStopEvent;
import com.galvenia.modulesip.event.SecureModeEvent;
import com.galvenia.modulesip.event.SipRegisterEvent;
import com.galvenia.modulesip.event.SipSndEvent;
import com.galvenia.modulesip.event.SpeakerphoneOnEvent;
import com.galvenia.modulesip.event.StartCollectionInfos;
import com.galvenia.modulesip.event.UpdateCallErrorEvent;
import com.galvenia.modulesip.event.UpdateRealCallEvent;
import com.galvenia.modulesip.event.UploadCollectionInfosEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.api.SipManager;
import com.galvenia.modulesip.pjsip.sip.api.SipProfile;
import com.galvenia.modulesip.pjsip.sip.db.DBProvider;
import com.galvenia.modulesip.pjsip.sip.pjsip.PjSipCalls;
import com.galvenia.modulesip.pjsip.sip.pjsip.PjSipService;
import com.galvenia.modulesip.pjsip.sip.pjsip.UAStateReceiver;
import com.galvenia.modulesip.pjsip.sip.utils.PreferencesProviderWrapper;
import com.galvenia.modulesip.utils.CallLogHelper;
import com.galvenia.modulesip.utils.SipAccountUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.voiceengine.WebRtcAudioEffects;
import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * The service cannot be bound, so its lifetime is driven only by startService calls, including the
 * one checkAlive sends to itself every ten minutes.
 */
public class SipService extends Service {

    /**
     * Set only in a normal onCreate, so getPrefs returns null when onCreate stopped early because
     * a config was missing.
     */
    private PreferencesProviderWrapper prefsWrapper;
    /**
     * Used only by the secure-mode methods to set the counter_voip and counter_pid audio
     * parameters.
     */
    private AudioManager audioManager;

    // Call management
    private long lastCallTime;

    /**
     * Created for each call by handleStartCollectionInfos and sampled by handleCollectionInfos;
     * handleUploadCoolectionInfo ends it.
     */
    private NetSignalListener netSignalListener;

    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and runs on the main thread; it only reacts
     * to a connected state, and a disconnect is only logged.
     */
    private BroadcastReceiver mNetWorkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //when net connected again, connect again
            Applog.info("---SipService--当前网络类型-------" + NetworkUtil.getNetworkType(context));
            Applog.systemOut("---SipService--当前网络类型-------" + NetworkUtil.getNetworkType(context));
            if (NetworkUtil.isConnected(context)) {
                Applog.systemOut("--SipService--网络已经连接-----");
                Applog.info("--SipService--网络已经连接-----");
                // Removing any queued connectRunnable before posting it again keeps a burst of
                // broadcasts down to one pending reconnect. Runnables given to post run through
                // Handler's callback path, not handleMessage, so executeInternal's catch does not
                // wrap them.
                getExecutor().removeCallbacks(connectRunnable);
                getExecutor().post(connectRunnable);
            } else {
                Applog.systemOut("---SipService--网络已经断开----");
                Applog.info("--SipService--网络已经断开-----");
            }
        }
    };

    /**
     * Runs on the executor thread. It checks the logout flag, then starts two independent
     * requests, for service info and for the WebRTC config, whose callbacks hop back onto the
     * executor to change the stack or schedule registration.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            // A logged-out user marks SIP as unregistered and stops here, so no registration is
            // scheduled.
            if (UserSpUtil.getInstanse().getLogout()) {
                ModuleSipManager.isSipRegisted = false;
                ShowNotificationEvent.post(new ShowNotificationEvent(4, -1, false));
                return;
            } else {
                ShowNotificationEvent.post(new ShowNotificationEvent(4, 10, false));
            }

            // An error response schedules registration at once, a network error schedules it after
            // 5 seconds, and a success may first reset the stack. Each branch removes any pending
            // addAllAccount1Runable first, so only one retry loop is queued.
            LibraryNetworkManager.networkService.getServiceInfo(new DefaultBaseNetworkCallback<ServiceInfo>() {
                @Override
                public void onResponseError(int i) {
                    getExecutor().removeCallbacks(addAllAccount1Runable);
                    getExecutor().post(addAllAccount1Runable);
                }

                @Override
                public void onResonseSuccess(ServiceInfo serviceInfo) {
                    boolean isChange = false;
                    ServiceInfo oldServiceInfo = ModuleSipManager.serviceInfo;
                    // A change counts as either no earlier info (the first fetch after start) or a
                    // different p2p_status. For example, an old null value sets isChange to true,
                    // and equal statuses fall through the empty branch with isChange left false.
                    if (oldServiceInfo != null && oldServiceInfo.getP2p_status() == serviceInfo.getP2p_status()) {
                    } else {
                        isChange = true;
                    }
                    ModuleSipManager.serviceInfo = serviceInfo;
                    getExecutor().removeCallbacks(addAllAccount1Runable);//去除上次注册延时任务，避免重复注册
                    if (isChange) {
                        ModuleSipManager.initSipConfig(null, ModuleSipManager.sipUserConfig);
                        // StopRunnable is sent before addAllAccount1Runable is posted, and both go
                        // on the same FIFO queue, so the stack stops first. The registration
                        // runnable then sees pjStart false and queues StartRunnable, which
                        // rebuilds the stack with the new config.
                        getExecutor().execute(new StopRunnable());
                    }
                    getExecutor().post(addAllAccount1Runable);
                }

                @Override
                public void onNetworkError(Exception e) {
                    super.onNetworkError(e);
                    getExecutor().removeCallbacks(addAllAccount1Runable);
                    // 5 * 1000 = 5000 ms before the next registration attempt.
                    getExecutor().postDelayed(addAllAccount1Runable, 5 * 1000);
                }
            });

            // Network errors are ignored here, which leaves whatever config was stored earlier in
            // ModuleSipManager.webrtcConfig.
            LibraryNetworkManager.networkService.getWebrtcConfig(new DefaultBaseNetworkCallback<WebrtcConfig>() {
                @Override
                public void onResponseError(int i) {
                    // Only error code 20 clears the stored config and resets echo cancellation to
                    // (0, 0); other error codes change nothing.
                    if (i == 20) {
                        ModuleSipManager.webrtcConfig = null;
                        getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // pjStart is read when the task runs on the executor, not when it
                                // was queued, so a stack stopped in between is left alone.
                                if (pjStart)
                                    pjService.set_ec(0, 0);
                            }
                        });
                    }
                }

                @Override
                public void onResonseSuccess(WebrtcConfig bean) {
                    ModuleSipManager.webrtcConfig = bean;
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Applies the fetched delay and echo-cancel mode to a running stack;
                            // if the stack is not started yet, the stored config is only read
                            // later, by handleSpeakerphoneOn.
                            if (pjStart)
                                pjService.set_ec(ModuleSipManager.webrtcConfig.getHigh_latency_delay_ms(), ModuleSipManager.webrtcConfig.getEcho_cancel_mode());
                        }
                    });
                }

                @Override
                public void onNetworkError(Exception e) {
                }
            });
        }
    };

    /**
     * Set in a normal onCreate and used by getGSMCallState to report the phone's cellular call
     * state.
     */
    private TelephonyManager telephonyManager;

    // Pjsip
    private PjSipService pjService;
    /**
     * True only after onCreate got past the config check. onDestroy uses it so it does not
     * unregister a receiver or EventBus subscriber that was never registered.
     */
    private boolean isNormalCreate = false;
    /**
     * Set true only after sipStart succeeded and the account was added, and set false by
     * stopSipStack. EventBus handlers on other threads read it as the gate for stack calls.
     */
    public boolean pjStart = false;
    /**
     * Allows one automatic re-queue of StartRunnable after a failed sipStart; a second failure in
     * a row posts a logout event instead. A successful start resets it.
     */
    private boolean isReTry = false;
    // Executor
    private SipServiceExecutor mExecutor;
    /**
     * Created lazily by createLooper and quit and cleared by destroyLooper.
     */
    private HandlerThread executorThread;

    /**
     * Creates the executor on first use, from whichever thread calls first; building it also
     * starts the HandlerThread through createLooper.
     */
    public SipServiceExecutor getExecutor() {
        if (mExecutor == null) {
            Applog.info("------SipServiceExecutor--null---");
            mExecutor = new SipServiceExecutor(this);
        }
        return mExecutor;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Non bindable service
        return null;
    }

    /**
     * When either the server or the user config is missing, the service stops itself and returns
     * with isNormalCreate still false. Otherwise it registers for EventBus and connectivity
     * broadcasts and starts the keep-alive timer.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Applog.info("------SipService onCreate--- ");
        Applog.systemOut("-----SipService onCreate------");
        if (ModuleSipManager.sipServerConfig == null || ModuleSipManager.sipUserConfig == null) {
            Applog.systemOut("-------SipService-----stopSelf---");
            Applog.info("-------SipService-----stopSelf---");
            stopSelf();
            return;
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        prefsWrapper = new PreferencesProviderWrapper(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        EventBusUtil.register(this);

        //开启网络监听
        registerNetListener();
        // Every CHECK_MILLIS it runs checkAlive. The timer is keyed by the class's simple name, so
        // onDestroy cancels this same timer.
        RxTimerManager.getInstance().getRxTimer(getClass().getSimpleName()).interval(CHECK_MILLIS, this::onCheckAliveTick);
        isNormalCreate = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it;
        // checkAlive's periodic startService is what keeps sending start commands.
        super.onStartCommand(intent, flags, startId);
        Applog.info("------SipService onStartCommand-----");
        Applog.systemOut("------SipService onStartCommand-----" + this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // EventBus is unregistered before DestroyRunable is queued, so no new event work lands
        // behind the teardown. DestroyRunable still runs after tasks already on the queue.
        super.onDestroy();
        Applog.info("-----SipService onDestroy--------- " + isNormalCreate);
        Applog.systemOut("-----SipService onDestroy--------- " + isNormalCreate);
        if (isNormalCreate) {
            unRegisterNetListner();
            EventBusUtil.unregister(this);

            getExecutor().execute(new DestroyRunable());
            RxTimerManager.getInstance().getRxTimer(getClass().getSimpleName()).cancelInterval();
        }
    }

    /**
     * 1000 * 60 * 10 = 600000 ms, which is ten minutes.
     */
    private static final int CHECK_MILLIS = 1000 * 60 * 10;

    private void onCheckAliveTick(long p) {
        checkAlive();
    }

    /**
     * Sends startService to itself unless the user is logged out. With the service already
     * running, this only delivers another onStartCommand.
     */
    private void checkAlive() {
        Applog.systemOut("--SipServiceNEW--checkAlive--" + UserSpUtil.getInstanse().getLogout());
        Applog.info("--SipServiceNEW--checkAlive--" + UserSpUtil.getInstanse().getLogout());
        if (UserSpUtil.getInstanse().getLogout()) {
            return;
        }
        Intent checkAliveIntent;
        checkAliveIntent = new Intent(this, SipService.class);
        startService(checkAliveIntent);
    }

    private void registerNetListener() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkChangeReceiver, filter);
    }

    private void unRegisterNetListner() {
        // Only called from onDestroy when isNormalCreate is true, which pairs it with the
        // registration in onCreate.
        unregisterReceiver(mNetWorkChangeReceiver);
    }

    /**
     * Load stack if not already loaded.
     */
    private void loadStack() {
        // Builds the PjSipService only once. stopSipStack keeps the instance, so a restart reuses
        // the loaded stack; only DestroyRunable sets it back to null.
        if (pjService == null) {
            Applog.info("-----loadStack------");
            Applog.systemOut("-----loadStack------");
            pjService = new PjSipService();
            pjService.setService(this);

            pjService.tryToLoadStack();
        }
    }

    /**
     * Meant to run on the executor thread, through StartRunnable, RestartRunable or handleHangup.
     * It does nothing when the stack is already up. Exceptions are logged and turned into an
     * ExceptionLogoutEvent with key_login_error.
     */
    private void startSipStack() throws SameThreadException {
        Applog.info("--------startSipStack---------" + pjStart);
        Applog.systemOut("--------startSipStack---------" + pjStart);
        if (!pjStart) {
            try {
                loadStack();
                boolean created = pjService.sipStart();
                Applog.info("----pjService.sipStart()-----" + created);
                Applog.systemOut("----pjService.sipStart()-----" + created);
                if (!created) {
                    if (!isReTry) {
                        isReTry = true;
                        Applog.info("----pjService.sipStart()---重新尝试一次-- ");
                        // The retry is queued with execute, so it runs after tasks already waiting
                        // instead of recursing right away.
                        getExecutor().execute(new StartRunnable());
                    } else {
                        Applog.info("----pjService.sipStart()---尝试一次还是失败-- ");
                        ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_login_error"));
                    }
                } else {
                    // A mode of zero skips the call, so the stack keeps its own default for
                    // encryption and hashing.
                    if (ChannelUtil.encryMode != 0)
                        pjService.setEncryptMode(ChannelUtil.encryMode);
                    if (ChannelUtil.hashMode != 0)
                        pjService.setHashMode(ChannelUtil.hashMode);

                    // The account is added before pjStart is set. addAllAccounts checks only
                    // pjService, but setAccountRegistration needs pjStart, so it only works after
                    // this point.
                    addAllAccounts();

                    pjStart = true;
                    isReTry = false;
                }
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
                ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_login_error"));
                Applog.systemOut("---e---" + e);
            }
        }
    }

    /**
     * Does nothing when the stack is not started. pjService is kept, so a following startSipStack
     * skips loadStack's creation step.
     */
    private void stopSipStack() throws SameThreadException {
        Applog.info("------stopSipStack-------" + pjStart);
        if (pjStart) {
            pjService.sipStop();
            pjStart = false;
        }
    }

    /**
     * Adds only the single profile in ModuleSipManager.sipProfile. It checks pjService but not
     * pjStart, which is what lets startSipStack call it before setting the flag.
     */
    private void addAllAccounts() throws SameThreadException {
        Applog.info("-----addAllAccounts-----");
        if (pjService != null)
            pjService.addAccount(ModuleSipManager.sipProfile);
    }

    /**
     * Renews the profile's registration with renew = 1; setAccountRegistration makes this a no-op
     * when the stack is not started.
     */
    private void addAllAccounts1() throws SameThreadException {
        setAccountRegistration(ModuleSipManager.sipProfile, 1, false);
    }

    /**
     * Sends renew = 0 for the profile, which handleIpChange uses before adding the account again.
     */
    private void unregisterAllAccounts() throws SameThreadException {
        Applog.info("----SIP---注销------");
        Applog.systemOut("-----SIP----注销------");
        setAccountRegistration(ModuleSipManager.sipProfile, 0, false);
    }

    /**
     * Short-circuits to false when the stack is not started or pjService is null; otherwise it
     * returns the stack's own result.
     */
    private boolean setAccountRegistration(SipProfile account, int renew, boolean force) throws SameThreadException {
        return pjStart && pjService != null && pjService.setAccountRegistration(account, renew, force);
    }

    public PreferencesProviderWrapper getPrefs() {
        return prefsWrapper;
    }

    /**
     * Adjusts the transmit level of conference slot 0, and does nothing while the stack is not
     * running.
     */
    public void confAdjustTxLevel(float level) throws SameThreadException {
        if (pjService != null && pjStart)
            pjService.confAdjustTxLevel(0, level);
    }

    /**
     * Adjusts the receive level of conference slot 0 under the same guard.
     */
    public void confAdjustRxLevel(float level) throws SameThreadException {
        if (pjService != null && pjStart)
            pjService.confAdjustRxLevel(0, level);
    }

    /**
     * Reads pjService directly, so it is only usable between loadStack and DestroyRunable;
     * otherwise it throws a NullPointerException.
     */
    public UAStateReceiver getUAStateReceiver() {
        return pjService.userAgentReceiver;
    }

    /**
     * Depends on telephonyManager, which only a normal onCreate sets.
     */
    public int getGSMCallState() {
        return telephonyManager.getCallState();
    }

    public SipProfile getAccount(long accountId) {
        return SipProfile.getProfileFromDbId(this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION);
    }

    /**
     * Base for executor tasks. It catches SameThreadException and logs it; other exceptions pass
     * on to executeInternal, which logs them when the task came through execute.
     */
    public abstract class SipRunnable implements Runnable {
        @Override
        public void run() {
            try {
                doRun();
            } catch (SameThreadException e) {
                e.printStackTrace();
                LogFinalUtils.logForException(e);
            }
        }

        protected abstract void doRun() throws SameThreadException;
    }

    /**
     * pjService and pjStart are checked on the caller's thread, then the native call is made on
     * the executor. The SameThreadException in the signature never escapes, because the inner task
     * catches it.
     */
    public void setNoSnd() throws SameThreadException {
        Applog.systemOut("----setNoSnd-----");
        if (pjService != null && pjStart)
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        pjService.setNoSnd();
                    } catch (SameThreadException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Mirror of setNoSnd that re-enables the sound device with the same guard and thread hop.
     */
    public void setSnd() throws SameThreadException {
        Applog.systemOut("----setSnd-----");
        if (pjService != null && pjStart)
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        pjService.setSnd();
                    } catch (SameThreadException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Called from the SipServiceExecutor constructor. HandlerThread.getLooper blocks until the new
     * thread has prepared its looper, so the Handler can be bound at once.
     */
    private Looper createLooper() {
        // Create handler thread

        if (executorThread == null) {
            executorThread = new HandlerThread("SipService.Executor");
            executorThread.start();
            Applog.info("------createLooper-------");
        }

        return executorThread.getLooper();
    }

    /**
     * Runs on the executor thread itself, from DestroyRunable. removeMessages(0) drops queued
     * messages with what 0, which covers every execute() message, and quit then ends the loop
     * after the current task.
     */
    private void destroyLooper() {
        if (executorThread != null) {
            // Destroy handler thread
            getExecutor().removeMessages(0);
            executorThread.quit();
            executorThread = null;
        }
    }

    /**
     * Holds an account id, a callee and an optional DTMF string; the two-argument constructor
     * leaves dtmf null.
     */
    public static final class ToCall {
        private Integer pjsipAccountId;
        private String callee;
        private String dtmf;

        public ToCall(Integer pjsipAccountId, String callee) {
            this.pjsipAccountId = pjsipAccountId;
            this.callee = callee;
        }

        public ToCall(Integer pjsipAccountId, String callee, String dtmf) {
            this.pjsipAccountId = pjsipAccountId;
            this.callee = callee;
            this.dtmf = dtmf;
        }

        public Integer getPjsipAccountId() {
            return pjsipAccountId;
        }

        public String getCallee() {
            return callee;
        }

        public String getDtmf() {
            return dtmf;
        }

    }

    /**
     * The intent carries no extras, because the call UI reads its state from ModuleSipManager.
     * NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP reuses an
     * instance already on top.
     */
    public static Intent buildCallUiIntentFromNotification() {
        Applog.info("------buildCallUiIntentFromNotification----");
        Applog.systemOut("------buildCallUiIntentFromNotification----");
        Intent callUiIntent = null;

        callUiIntent = new Intent(SipManager.ACTION_SIP_CALL_UI);
        Bundle b = new Bundle();
        callUiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return callUiIntent;
    }

    /**
     * Besides building the intent, it publishes a new incoming-flagged SipCallSession built from s
     * as ModuleSipManager.mainCallSession, which the UI reads.
     */
    public static Intent buildCallUiIntentFromIncomming(SipCallSession s) {
        Applog.info("------buildCallUiIntentFromIncomming----");
        Applog.systemOut("------buildCallUiIntentFromIncomming----");
        SipCallSession callSession = new SipCallSession(s);
        callSession.setIncoming(true);
        ModuleSipManager.mainCallSession = callSession;

        final Intent callUiIntent = new Intent(SipManager.ACTION_SIP_CALL_UI);
        callUiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return callUiIntent;

    }

    /**
     * Stores both a new SipCallSession built from s and the originating CallEvent in
     * ModuleSipManager before returning the UI intent, so the UI can later post the real call with
     * that event.
     */
    public static Intent buildCallUiIntent(SipCallSession s, CallEvent callEvent) {
        Applog.info("------buildCallUiIntent----");
        Applog.systemOut("------buildCallUiIntent----");
        SipCallSession callSession = new SipCallSession(s);
        ModuleSipManager.mainCallSession = callSession;

        ModuleSipManager.callEvent = callEvent;


        final Intent callUiIntent = new Intent(SipManager.ACTION_SIP_CALL_UI);
        callUiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return callUiIntent;

    }

    /**
     * Runs on EventBus's background thread. Requests closer than 1400 ms to the last accepted one
     * are dropped. For example, with a last call at 10000 a request at 11000 is dropped and one at
     * 11500 is accepted. The timestamp is updated before the permission check, so a request
     * refused for permission still starts a new window.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleCall(CallEvent callEvent) {
        Applog.systemOut("--------SipService------ callEvent getDomain " + callEvent.getDomain() + " getVersion: callEvent" + callEvent.getVersion());
        Applog.info("--------SipService------ callEvent getDomain " + callEvent.getDomain() + " getVersion: callEvent" + callEvent.getVersion());

        long currentCallTime = DateUtil.getRealTime();
        if (currentCallTime - lastCallTime < 1400) {
            return;
        }
        lastCallTime = currentCallTime;

        if (!callEvent.isReCall()) {//重拨不检测录音权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                Applog.info("---呼叫检测录音权限--未开启录音权限-----");
                return;
            }
        }
        exCall(callEvent);
    }

    /**
     * Only opens the call UI with a placeholder session; handleRealCall does the actual dialling.
     * The callee is normalised by PhoneNumberUtil.parse, and dialling one's own number does
     * nothing.
     */
    private void exCall(CallEvent callEvent) {

        // 解析被叫号码
        String callee = PhoneNumberUtil.parse(callEvent.getCallee());
        if (callee.equals(ModuleSipManager.sipUserConfig.phone)) {
            return;
        }
        Applog.systemOut("------callEvent.getCallee()---- " + callee);
        if (ModuleSipManager.mainCallSession == null) {
            SipCallSession callInfo;
            callInfo = new SipCallSession();
            callInfo.setCallState(-2);//sip通话初始
            callInfo.setRemoteContact(callee);
            callInfo.setIncoming(false);// 设置为去电
            // Call id -1 marks the placeholder as not yet known to the stack; handleHangup ignores
            // hangups carrying this id.
            callInfo.setCallId(-1);
            startActivity(buildCallUiIntent(callInfo, callEvent));
        } else {
            Applog.systemOut("-----已经有通话了----");
            ToastUtils.showShortToastSafe(R.string.toast_called);
        }
    }

    /**
     * Runs on an EventBus pool thread. It needs a stored profile (id of 0 or more), otherwise it
     * posts InCallStopEvent. A call whose event already carries a domain is dialled directly;
     * otherwise the callee's domains are looked up first. Each path drops the call if the UI
     * closed meanwhile, and reports -1 without touching the stack when it is down.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleRealCall(final RealCallEvent realCallEvent) {
        final CallEvent callEvent = realCallEvent.getCallEvent();
        final SipProfile acc = ModuleSipManager.sipProfile;
        if (acc == null || acc.id < 0) {
            InCallStopEvent.post(new InCallStopEvent());
            return;
        }
        Applog.systemOut("handleRealCall acc.id " + acc.id);
        Applog.info("handleRealCall acc.id " + acc.id);

        final String callee = callEvent.getCallee();
        final Long accountToUse = acc.id;

        Applog.systemOut("handleRealCall callEvent getDomain " + callEvent.getDomain());
        Applog.info("handleRealCall callEvent getDomain " + callEvent.getDomain());

        // The literal string "null" is treated the same as an empty domain.
        if (!TextUtils.isEmpty(callEvent.getDomain()) && !callEvent.getDomain().equals("null")) {//已携带domain
            if (ModuleSipManager.mainCallSession == null) {
                Applog.info("---传域拨打电话--拨打电话---界面已经关闭--");
                return;
            }
            Applog.systemOut("---handleRealCall-- getRemoteContact:" + ModuleSipManager.mainCallSession.getRemoteContact() + " callee:" + callee);
            Applog.info("---handleRealCall-- getRemoteContact:" + ModuleSipManager.mainCallSession.getRemoteContact() + " callee:" + callee);

            // For callee 1001 and domain host1 this gives <sip:1001@host1>.
            final String callto = "<sip:" + callee + "@" + callEvent.getDomain() + ">";
            String version = callEvent.getVersion();
            if (TextUtils.isEmpty(version)) {
                version = "1";
            }
            // With domain host1 and an empty version this gives "domain:host1;verison:1", plus
            // ";conference_pwd:<pwd>" when a password is set. The string goes to makeCall as
            // bytes.
            final StringBuilder ibc = new StringBuilder();
            ibc.append("domain:" + callEvent.getDomain() + ";" + "verison:" + version);
            if (!TextUtils.isEmpty(callEvent.getConference_pwd())) {
                ibc.append(";" + "conference_pwd:" + callEvent.getConference_pwd());
            }
            Applog.info("---传域拨打电话--拨打电话-----");
            Applog.info_importance("---callto----- " + callto + " ----ibc---- " + ibc);
            Applog.systemOut("---传域拨打电话--拨打电话-----" + callto + " " + ibc);
            // Reporting result -1 through CallResultEvent lets listeners react without the stack
            // being touched.
            if (!pjStart) {
                CallResultEvent.post(new CallResultEvent(-1, callto, ibc.toString()));
                return;
            }
            // makeCall runs on the executor like all other stack calls, and its result code is
            // posted as a CallResultEvent.
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int result = pjService.makeCall(callto, accountToUse.intValue(), ibc.toString().getBytes(), callEvent.getBundle());
                        CallResultEvent.post(new CallResultEvent(result, callto, ibc.toString()));
                        Applog.info("-----result-----" + result);
                        Applog.systemOut("-----result-----" + result);
                    } catch (SameThreadException e) {
                    }
                }
            });
        } else {//未携带服务器域名
            // On success only a list of exactly one domain is dialled; any other size does nothing
            // further. On failure the call falls back to the user's own configured domain.
            IBCSpUtil.getInstanse().getDomainsFromUser(callee, new IBCSpUtil.OnGetDomainsDoneListener() {
                @Override
                public void onGetDomainsSuccess(ArrayList<UserDomainBean> array) {
                    int domainLenth = array.size();

                    if (ModuleSipManager.mainCallSession == null) {
                        Applog.info("---onGetDomainsSuccess--拨打电话---界面已经关闭--");
                        return;
                    }
                    Applog.systemOut("---onGetDomainsSuccess-- getRemoteContact:" + ModuleSipManager.mainCallSession.getRemoteContact() + " callee:" + callee);
                    Applog.info("---onGetDomainsSuccess-- getRemoteContact:" + ModuleSipManager.mainCallSession.getRemoteContact() + " callee:" + callee);

                    if (domainLenth == 1) {
                        UserDomainBean userDomainBean = array.get(0);
                        String ip = userDomainBean.getDomain();
                        final String callto = "<sip:" + callee + "@" + ip + ">";
                        String verison = userDomainBean.getVersion();
                        if (TextUtils.isEmpty(verison)) {
                            verison = "1";
                        }
                        // The resolved callee, domain and version are written back into the event
                        // and reposted as UpdateRealCallEvent, so listeners see the domain that
                        // was chosen.
                        callEvent.setCallee(callee);
                        callEvent.setDomain(ip);
                        callEvent.setVersion(verison);
                        UpdateRealCallEvent.post(new UpdateRealCallEvent(callEvent));

                        final String ibc = "domain:" + ip + ";" + "verison:" + verison;
                        Applog.info("---onGetDomainsSuccess--拨打电话-----");
                        Applog.info_importance("---callto----- " + callto + " ----ibc---- " + ibc);
                        Applog.systemOut("---onGetDomainsSuccess--拨打电话-----" + callto + " " + ibc);
                        if (!pjStart) {
                            CallResultEvent.post(new CallResultEvent(-1, callto, ibc));
                            return;
                        }
                        getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int result = pjService.makeCall(callto, accountToUse.intValue(), ibc.getBytes(), callEvent.getBundle());
                                    CallResultEvent.post(new CallResultEvent(result, callto, ibc));
                                    Applog.info("-----result-----" + result);
                                    Applog.systemOut("-----result-----" + result);
                                } catch (SameThreadException e) {
                                }
                            }
                        });
                    }
                }

                @Override
                public void onGetDomainsFail() {

                    if (ModuleSipManager.mainCallSession == null) {
                        Applog.systemOut("---onGetDomainsFail--拨打电话---界面已经关闭--");
                        Applog.info("---onGetDomainsFail--拨打电话---界面已经关闭--");
                        return;
                    }
                    Applog.systemOut("---onGetDomainsFail-- getRemoteContact:" + ModuleSipManager.mainCallSession.getRemoteContact() + " callee:" + callee);
                    Applog.info("---onGetDomainsFail-- getRemoteContact:" + ModuleSipManager.mainCallSession.getRemoteContact() + " callee:" + callee);
                    // The raw callee from the event must equal the UI session's remote contact
                    // exactly; exCall stored the parsed number there, so a callee that parse
                    // changed stops here.
                    if (!ModuleSipManager.mainCallSession.getRemoteContact().equals(callee)) {
                        Applog.systemOut("---onGetDomainsFail--拨打电话---界面电话已经换了--");
                        Applog.info("---onGetDomainsFail--拨打电话---界面电话已经换了--");
                        return;
                    }
                    // The fallback uses sipUserConfig.domain with version fixed at "1", for
                    // example "domain:host1;verison:1".
                    final String callto = "<sip:" + callee + "@" + ModuleSipManager.sipUserConfig.domain + ">";
                    String verison = "1";
                    final String ibc = "domain:" + ModuleSipManager.sipUserConfig.domain + ";" + "verison:" + verison;
                    Applog.info("---onGetDomainsFail--拨打电话-----");
                    Applog.info("---callto----- " + callto + " ----ibc---- " + ibc);
                    Applog.systemOut("---onGetDomainsFail--拨打电话-----" + callto + " " + ibc);
                    if (!pjStart) {
                        Applog.systemOut("---onGetDomainsFail-- pjStart:" + pjStart);
                        Applog.info("---onGetDomainsFail-- pjStart:" + pjStart);
                        CallResultEvent.post(new CallResultEvent(-1, callto, ibc));
                        return;
                    }
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Applog.systemOut("---onGetDomainsFail-- makeCall start:");
                                Applog.info("---onGetDomainsFail-- makeCall start:");
                                int result = pjService.makeCall(callto, accountToUse.intValue(), ibc.getBytes(), callEvent.getBundle());
                                CallResultEvent.post(new CallResultEvent(result, callto, ibc));

                                Applog.systemOut("---onGetDomainsFail-- result:" + result);
                                Applog.info("---onGetDomainsFail-- result:" + result);
                            } catch (SameThreadException e) {
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Delivered on the main thread and ignored while the stack is down. A nonzero answer code
     * shows a toast containing the code and then hangs the call up with status 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAnser(AnserEvent anserEvent) {
        if (!pjStart) {
            return;
        }
        final int callId = anserEvent.getCallId();
        final int status = anserEvent.getStatus();
        getExecutor().execute(new SipRunnable() {
            @Override
            protected void doRun() throws SameThreadException {
                try {
                    int code = pjService.callAnswer(callId, status);
                    Applog.systemOut("----callAnswer---status-- " + status);
                    Applog.info("-----callAnswer-code--- " + code);
                    Applog.systemOut("-----callAnswer-code--- " + code);
                    if (code != 0) {
                        ToastUtils.showLongToastSafe(getResources().getString(R.string.toast_call_error) + " " + code);
                        code = pjService.callHangup(callId, 0);
                        Applog.info("-----callHangup--code-- " + code);
                        Applog.systemOut("-----callHangup--code-- " + code);
                    }
                } catch (SameThreadException e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                }
            }
        });
    }

    /**
     * Ignored while the stack is down or for the placeholder id -1. After the hangup the call's
     * session is set to state 7. The stack is then restarted on the same executor task in one of
     * two cases: the return code -20180717, or an event that asks for a restart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHangup(final HangupEvent hangupEvent) {
        final int callId = hangupEvent.getCallId();
        Applog.info("----handleHangup----- " + callId);
        if (!pjStart) {
            return;
        }
        if (callId == -1) {
            return;
        }
        final int status = hangupEvent.getStatus();
        getExecutor().execute(new SipRunnable() {
            @Override
            protected void doRun() throws SameThreadException {
                try {
                    int code = pjService.callHangup(callId, status);

                    pjService.userAgentReceiver.getCallInfo(callId).setCallState(7);

                    Applog.info("-----callHangup--code-- " + code);
                    // For this code the restart is skipped only when mainCallSession exists and
                    // belongs to a different call id; with no main session, or a matching one, the
                    // stack is restarted.
                    if (code == -20180717) {
                        SipCallSession mainCallSession = ModuleSipManager.mainCallSession;
                        if (mainCallSession != null) {
                            if (mainCallSession.getCallId() == callId) {
                                Applog.systemOut("------Sip资源释放有问题--准备重启-PJSIP-");
                                Applog.info("------Sip资源释放有问题--准备重启-PJSIP-");
                                stopSipStack();
                                Applog.systemOut("------Sip资源释放有问题--关闭-PJSIP-");
                                Applog.info("------Sip资源释放有问题--关闭-PJSIP-");
                                startSipStack();
                                Applog.systemOut("------Sip资源释放有问题--启动-PJSIP-");
                                Applog.info("------Sip资源释放有问题--启动-PJSIP-");
                            }
                        } else {
                            Applog.systemOut("------Sip资源释放有问题--准备重启-PJSIP-");
                            Applog.info("------Sip资源释放有问题--准备重启-PJSIP-");
                            stopSipStack();
                            Applog.systemOut("------Sip资源释放有问题--关闭-PJSIP-");
                            Applog.info("------Sip资源释放有问题--关闭-PJSIP-");
                            startSipStack();
                            Applog.systemOut("------Sip资源释放有问题--启动-PJSIP-");
                            Applog.info("------Sip资源释放有问题--启动-PJSIP-");
                        }
                    } else if (hangupEvent.isShouldRestart()) {
                        Applog.systemOut("-----Sip-挂断电话--需要重启PJSIP------");
                        Applog.info("-----Sip-挂断电话--需要重启PJSIP------");
                        stopSipStack();
                        startSipStack();
                    }
                } catch (SameThreadException e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                }
            }
        });
    }

    /**
     * Sets mute in both PJSIP and WebRtcAudioRecord. There is no pjStart check, so with a null
     * pjService the task throws and executeInternal logs the exception.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMicrophoneMute(MicrophoneMuteEvent microphoneMuteEvent) {
        final boolean isOn = microphoneMuteEvent.isOn();
        Applog.info("----------handleMicrophoneMute------ " + isOn);
        getExecutor().execute(new SipRunnable() {
            @Override
            protected void doRun() throws SameThreadException {
                try {
                    pjService.setMicrophoneMute(isOn);
                    WebRtcAudioRecord.setMicrophoneMute(isOn);
                } catch (SameThreadException e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                }
            }
        });
    }

    /**
     * After switching the speaker, echo cancellation is changed only when the device reports a
     * usable canceller and the config is missing or its mode is neither 10 nor 20. For example, a
     * config with delay 120 and mode 0 gives set_ec(120, 20) with the speaker on and set_ec(120,
     * 0) with it off. Without a config the values are (0, 20) and (0, 0).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSpeakerphoneOn(SpeakerphoneOnEvent speakerphoneOnEvent) {
        final boolean isOn = speakerphoneOnEvent.isOn();
        Applog.systemOut("----------handleSpeakerphoneOn------ " + isOn);
        Applog.info("----------handleSpeakerphoneOn------ " + isOn);
        Applog.systemOut("---------realCanUseAcousticEchoCanceler---- " + WebRtcAudioEffects.realCanUseAcousticEchoCanceler() + " " + ModuleSipManager.webrtcConfig);
        Applog.info("---------realCanUseAcousticEchoCanceler---- " + WebRtcAudioEffects.realCanUseAcousticEchoCanceler() + " " + ModuleSipManager.webrtcConfig);
        getExecutor().execute(new SipRunnable() {
            @Override
            protected void doRun() throws SameThreadException {
                try {
                    Applog.systemOut("----------handleSpeakerphoneOn---SipRunnable---" + isOn);
                    Applog.info("----------handleSpeakerphoneOn---SipRunnable---" + isOn);

                    pjService.setSpeakerphoneOn(isOn);

                    if (isOn) {//AUDIO_MODE_SPEAKERPHONE
                        if (WebRtcAudioEffects.realCanUseAcousticEchoCanceler() && (ModuleSipManager.webrtcConfig == null || (ModuleSipManager.webrtcConfig.getEcho_cancel_mode() != 10 && ModuleSipManager.webrtcConfig.getEcho_cancel_mode() != 20))) {
                            Applog.systemOut("----------handleSpeakerphoneOn---ModuleSipManager.webrtcConfig---" + (ModuleSipManager.webrtcConfig != null));
                            Applog.info("----------handleSpeakerphoneOn---ModuleSipManager.webrtcConfig---" + (ModuleSipManager.webrtcConfig != null));
                            if (ModuleSipManager.webrtcConfig != null) {
                                pjService.set_ec(ModuleSipManager.webrtcConfig.getHigh_latency_delay_ms(), 20);
                            } else {
                                pjService.set_ec(0, 20);
                            }
                        }
                    } else {
                        if (WebRtcAudioEffects.realCanUseAcousticEchoCanceler() && (ModuleSipManager.webrtcConfig == null || (ModuleSipManager.webrtcConfig.getEcho_cancel_mode() != 10 && ModuleSipManager.webrtcConfig.getEcho_cancel_mode() != 20))) {
                            Applog.systemOut("----------handleSpeakerphoneOn---webrtcConfig--on-" + (ModuleSipManager.webrtcConfig != null));
                            Applog.info("----------handleSpeakerphoneOn---webrtcConfig--on-" + (ModuleSipManager.webrtcConfig != null));
                            if (ModuleSipManager.webrtcConfig != null) {
                                pjService.set_ec(ModuleSipManager.webrtcConfig.getHigh_latency_delay_ms(), ModuleSipManager.webrtcConfig.getEcho_cancel_mode());
                            } else {
                                pjService.set_ec(0, 0);
                            }
                        }
                    }
                } catch (SameThreadException e) {
                    e.printStackTrace();
                    Applog.systemOut("----------handleSpeakerphoneOn--SipRunnable-SameThreadException-" + e.getMessage());
                    Applog.info("----------handleSpeakerphoneOn-SipRunnable--SameThreadException-" + e.getMessage());
                    LogFinalUtils.logForException(e);
                }
            }
        });
    }

    /**
     * Switches Bluetooth audio on the executor; like mute, it has no pjStart guard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBluetoothOn(BluetoothOnEvent bluetoothOnEvent) {
        final boolean isOn = bluetoothOnEvent.isOn();
        getExecutor().execute(new SipRunnable() {
            @Override
            protected void doRun() throws SameThreadException {
                try {
                    pjService.setBluetoothOn(isOn);
                } catch (SameThreadException e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                }
            }
        });
    }

    /**
     * Only logs; reconnection is driven by the connectivity receiver and handleTransportState.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleNetworkChangeEvent(NetworkChangeEvent event) {
        Applog.info("---SIP---handleNetworkChangeEvent------ " + event.isConnected());
        Applog.systemOut("---SIP---handleNetworkChangeEvent------ " + event.isConnected());
    }

    /**
     * Runs on the posting thread, not the executor, and dereferences pjService directly.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleUpdateCallError(UpdateCallErrorEvent updateCallErrorEvent) {
        pjService.updateCallError(updateCallErrorEvent.getCallId());
    }

    /**
     * Logs whether the sound device was released after a call: snd_is_active 0 is logged as
     * released and 1 as still active. It runs on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleRecordingCheck(RecordingCheckEvent recordingCheckEvent) {
        if (pjStart) {
            Applog.systemOut("----handleRecordingCheck---- " + pjService.snd_is_active());
            if (pjService.snd_is_active() == 0) {
                Applog.info("-----通话结束--资源释放正常--");
                Applog.systemOut("-----通话结束--资源释放正常--");
            } else if (pjService.snd_is_active() == 1) {
                Applog.systemOut("-----通话结束--资源释放不正常--");
                Applog.info("-----通话结束--资源释放不正常--");
            }
        }
    }

    /**
     * The log level is applied on the executor, and only while the stack is running.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleSetPjsipLog(final SetPjsipLogEvent setPjsipLogEvent) {
        if (pjStart) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    pjService.setLog(setPjsipLogEvent.getLogLevel());
                }
            });
        }
    }

    /**
     * Calls the stack straight from an EventBus pool thread without going through the executor.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleRingStop(RingStopEvent ringStopEvent) {
        pjService.silenceRinger();
    }

    /**
     * Sets counter_voip=1 and counter_pid to this process's id, then opens secure mode in the
     * stack.
     */
    final void openSecureMode() {
        audioManager.setParameters("counter_voip=" + 1 + ";counter_pid=" + android.os.Process.myPid());
        pjService.openSecureMode();
    }

    /**
     * First hangs up call id -100 with status 0, ignoring a SameThreadException, then sets
     * "counter_voip=0;counter_pid=-1".
     */
    final void closeSecureMode() {
        try {
            pjService.callHangup(-100, 0);
        } catch (SameThreadException e) {
        }
        audioManager.setParameters("counter_voip=" + 0 + ";counter_pid=" + -1);
    }

    /**
     * Call form of closing: it only resets the audio parameters and makes no stack call.
     */
    final void closeSecureModeForCall() {
        audioManager.setParameters("counter_voip=" + 0 + ";counter_pid=" + -1);
    }

    /**
     * Call form of opening: it only sets the audio parameters with this process's id.
     */
    final void openSecureModeForCall() {
        audioManager.setParameters("counter_voip=" + 1 + ";counter_pid=" + android.os.Process.myPid());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleSecureMode(SecureModeEvent secureModeEvent) {
        
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeVolume(ChangeVolumeEvent changeVolumeEvent) {
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleSnd(SipSndEvent sipSndEvent) {
      
    }

    /**
     * Sessions that are null or marked multi-call are skipped; every other session is written to
     * the call log with the flag false.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleAddCallLog(AddCallLogEvent addCallLogEvent) {
        SipCallSession sipCallSession = addCallLogEvent.getSipCallSession();
        if (sipCallSession != null) {
            if (!sipCallSession.isMultiCall()) {
                CallLogHelper.addCallLog(this, sipCallSession, false);
            }
        }
    }


    /**
     * Marks SIP unregistered, tells the listener about the connection error, then replaces any
     * pending connectRunnable in the same way the connectivity receiver does.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleTransportState(final TransportStateEvent transportStateEvent) {
        ModuleSipManager.isSipRegisted = false;
        ShowNotificationEvent.post(new ShowNotificationEvent(4, -1, false));
        if (ModuleSipManager.onSipConnectListener != null) {
            ModuleSipManager.onSipConnectListener.onConnectError();
        }
        getExecutor().removeCallbacks(connectRunnable);
        getExecutor().post(connectRunnable);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleSipRegister(SipRegisterEvent sipRegisterEvent) {
        // Only code 200 sets isSipRegisted. Any other code notifies the listener and leaves the
        // flag as it was, so a pending addAllAccount1Runable keeps retrying.
        int code = sipRegisterEvent.getCode();
        Applog.info("-------Sip注册结果------" + code);
        Applog.systemOut("-------Sip注册结果------" + code);
        if (code == 200) {
            ShowNotificationEvent.post(new ShowNotificationEvent(4, 1, true));
            ModuleSipManager.isSipRegisted = true;
            if (ModuleSipManager.onSipConnectListener != null) {
                ModuleSipManager.onSipConnectListener.onRegisterSuccess();
            }
        } else {
            if (ModuleSipManager.onSipConnectListener != null) {
                ModuleSipManager.onSipConnectListener.onRegisterFail();
            }
        }
    }


    /**
     * Number of registration attempts since the last reset; only addAllAccount1Runable reads and
     * writes it, on the executor thread.
     */
    int count = 0;

    /**
     * Retries registration every 10 s until isSipRegisted is true. A running stack has its account
     * added again; a stopped one gets StartRunnable. Attempts 1 to 12 simply reschedule. On
     * attempt 13 RestartRunable is queued and count goes back to 0, so the stack restarts about
     * 120 s after the first attempt. Posting it with removeCallbacks in connectRunnable cancels a
     * pending retry.
     */
    private Runnable addAllAccount1Runable = new Runnable() {
        @Override
        public void run() {
            ShowNotificationEvent.post(new ShowNotificationEvent(4, 10, false));

            if (!ModuleSipManager.isSipRegisted) {
                try {
                    if (pjStart) {
                        Applog.systemOut("----SIP---注册------");
                        Applog.info("----SIP---注册-----------");
                        addAllAccounts();
                    } else {
                        Applog.info("-----SIP----PJSIP启动------");
                        Applog.systemOut("-----SIP----PJSIP启动-----");
                        getExecutor().execute(new StartRunnable());
                    }
                    // An empty password causes the config to be rebuilt from scratch and the
                    // stored account to be updated, before the next attempt.
                    if (TextUtils.isEmpty(ModuleSipManager.sipUserConfig.password)) {
                        ModuleSipManager.initSipConfig(null, null);
                        SipAccountUtils.updateAccount(SipService.this);
                    }
                    count++;
                    if (count <= 12) {
                        Applog.info("----SIP注册不成功--10秒后再次注册-- " + count);
                        Applog.systemOut("----SIP注册不成功--10秒后再次注册-- " + count);
                        getExecutor().postDelayed(this, 10 * 1000);
                    } else {
                        getExecutor().execute(new RestartRunable());
                        Applog.info("----SIP注册不成功--尝试次数过多---重启pjsip-- " + count);
                        Applog.systemOut("----SIP注册不成功--尝试次数过多---重启pjsip-- " + count);
                        getExecutor().postDelayed(this, 10 * 1000);
                        count = 0;
                    }
                } catch (SameThreadException e) {
                    e.printStackTrace();
                }
            } else {
                Applog.systemOut("----SIP注册成功--不需要再注册--");
                Applog.info("----SIP注册成功--不需要再注册--");
                ModuleSipManager.isSipRegisted = true;
                ShowNotificationEvent.post(new ShowNotificationEvent(4, 1, true));
                count = 0;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleIpChange(IpChangeEvent ipChangeEvent) {

        // On the executor: rebuild the config, update the stored account, unregister with renew 0,
        // then add the account. The unregister must come before the add, so the new address is
        // what gets registered.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ModuleSipManager.initSipConfig(null, ModuleSipManager.sipUserConfig);
                    SipAccountUtils.updateAccount(SipService.this);
                    unregisterAllAccounts();
                    addAllAccounts();
                } catch (SameThreadException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //<editor-fold default-state="collapsed" desc="通话质量收集">
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleStartCollectionInfos(StartCollectionInfos collectionInfosEvent) {
        // Runs only when ChannelUtil.isCollectionSipInfo is set. It starts a signal listener and
        // publishes a fresh CollectInfoBean, with device, OS, app version, carrier, connect time
        // and an empty sample list, replacing any earlier one.
        if (!ChannelUtil.isCollectionSipInfo) {
            return;
        }
        netSignalListener = new NetSignalListener(this);
        netSignalListener.start();

        CollectInfoBean collectInfoBean = new CollectInfoBean();
        collectInfoBean.setModel(CollectionUtil.getDeviceBrand() + " " + CollectionUtil.getSystemModel());
        collectInfoBean.setOs("android");
        collectInfoBean.setOs_version(CollectionUtil.getSystemVersion());
        collectInfoBean.setApp_version(DeviceInfoUtil.getVersionName(this));
        collectInfoBean.setNet_company(CollectionUtil.getProvider(this));
        collectInfoBean.setConnected_at(CollectionUtil.getTenCurrentTime());
        collectInfoBean.setDatas(new ArrayList<SipInfoBean>());

        ModuleSipManager.collectInfoBean = collectInfoBean;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleCollectionInfos(final CollectionInfosEvent collectionInfosEvent) {
        if (!ChannelUtil.isCollectionSipInfo) {
            return;
        }
        // On the executor, PJSIP's dump for the call is parsed from JSON into a SipInfoBean and
        // stamped with time, network type and signal strength. It is appended only while a bean
        // exists. Parse or listener failures end up in the generic catch.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CollectInfoBean collectInfoBean = ModuleSipManager.collectInfoBean;
                    if (collectInfoBean != null) {
                        String info = PjSipCalls.dumpCallInfo(collectionInfosEvent.getCallId());
                        Applog.systemOut("------info----- " + info);
                        SipInfoBean sipInfoBean = JSON.parseObject(info, SipInfoBean.class);
                        sipInfoBean.setTime(CollectionUtil.getTenCurrentTime());
                        sipInfoBean.setNet_type(CollectionUtil.getNetType(SipService.this) + "");
                        sipInfoBean.setNetwork_db(netSignalListener.getSigbal(SipService.this) + "");
                        // Each sample's md5_session_feature overwrites the bean's code, so the
                        // last sample wins. Clearing the field means the serialized sample list
                        // does not repeat it.
                        collectInfoBean.setCode(sipInfoBean.getMd5_session_feature());
                        sipInfoBean.setMd5_session_feature(null);
                        collectInfoBean.getDatas().add(sipInfoBean);
                    }
                } catch (SameThreadException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    LogFinalUtils.logForException(e);
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleUploadCoolectionInfo(final UploadCollectionInfosEvent uploadCollectionInfosEvent) {
        if (!ChannelUtil.isCollectionSipInfo) {
            return;
        }
        // Taking the bean and clearing the global field first makes later samples for this call
        // get dropped. The final fields are filled in only when the location callback fires.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final CollectInfoBean collectInfoBean = ModuleSipManager.collectInfoBean;
                ModuleSipManager.collectInfoBean = null;

                if (netSignalListener != null) {
                    netSignalListener.end();
                }
                if (collectInfoBean != null) {
                    collectInfoBean.setHungup_at(CollectionUtil.getTenCurrentTime());

                    CollectionUtil.getLocation(new CollectionUtil.GetLocatonCallback() {
                        @Override
                        public void onLocation(String address) {
                            collectInfoBean.setAddress(address);
                            collectInfoBean.setList(JSON.toJSONString(collectInfoBean.getDatas()));
                            // Jitter and RTT are averaged with integer division, so sums of 95
                            // over 2 samples give 47. Loss and MOS use float division formatted
                            // with ".00", so 0.5 becomes ".50".
                            int uplist_size = collectInfoBean.getDatas().size();
                            int all_rx_jitter_ms_sum = 0;
                            int all_tx_rtt_ms_sum = 0;
                            float all_rx_fraction_lost_sum = 0;
                            float mos_value_sum = 0;
                            for (SipInfoBean bean : collectInfoBean.getDatas()) {
                                all_rx_jitter_ms_sum += bean.getRx_jitter_ms();//抖动 接收 ms
                                all_tx_rtt_ms_sum += bean.getTx_rtt_ms();//时延 发送 ms
                                all_rx_fraction_lost_sum += bean.getRx_fraction_lost();//丢包  接收 百分数字
                                mos_value_sum += bean.getMos_value();
                            }
                            DecimalFormat decimalFormat = new DecimalFormat(".00");
                            // An empty sample list leaves all four averages unset instead of
                            // dividing by zero.
                            if (uplist_size != 0) {
                                collectInfoBean.setJitter(all_rx_jitter_ms_sum / uplist_size);
                                collectInfoBean.setRtt(all_tx_rtt_ms_sum / uplist_size);
                                collectInfoBean.setLoss(decimalFormat.format(all_rx_fraction_lost_sum / uplist_size));
                                collectInfoBean.setMos(decimalFormat.format(mos_value_sum / uplist_size));
                            }
                            collectInfoBean.setType("1");

                            int code = uploadCollectionInfosEvent.getCode();
                            // A self-initiated hangup always gives status "1"; otherwise only the
                            // listed codes give "1" and any other code gives "0".
                            if (uploadCollectionInfosEvent.isSelfHangeup()) {
                                collectInfoBean.setStatus("1");
                            } else {
                                switch (code) {
                                    case 0:
                                    case 21:
                                    case 19:
                                    case 17:
                                    case 16:
                                    case 200:
                                    case 487:
                                    case 606:
                                    case 612:
                                        collectInfoBean.setStatus("1");
                                        break;
                                    default:
                                        collectInfoBean.setStatus("0");
                                }
                            }
                            CollectionUtil.upload(JSON.toJSONString(collectInfoBean), uploadCollectionInfosEvent.isIncoming(), uploadCollectionInfosEvent.getPhone());
                        }
                    });
                }
            }
        });
    }



    //</editor-fold>

    public class SipServiceExecutor extends Handler {
        WeakReference<SipService> handlerService;

        /**
         * Binds the handler to the worker thread's looper, starting the thread on first
         * construction.
         */
        SipServiceExecutor(SipService service) {
            super(createLooper());
            handlerService = new WeakReference<>(service);
        }

        /**
         * Sends the runnable as the message's obj with what 0 rather than as its callback, so
         * handleMessage runs it and removeCallbacks does not remove it.
         */
        public void execute(Runnable r) {
            Message.obtain(this, 0, r).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages whose obj is not a Runnable are ignored.
            if (msg.obj instanceof Runnable) {
                executeInternal((Runnable) msg.obj);
            }
        }

        /**
         * Catching Throwable keeps a failing task from escaping the looper thread; the exception
         * is logged and the next queued message still runs.
         */
        private void executeInternal(Runnable r) {
            try {
                r.run();
            } catch (Throwable t) {
                LogFinalUtils.logForException(t);
            }
        }
    }

    /**
     * Inner, non-static exception type declared by every stack method that is meant to run on the
     * single worker thread.
     */
    public class SameThreadException extends Exception {
        private static final long serialVersionUID = -905639124232613768L;

        public SameThreadException() {
            super("Should be launched from a single worker thread");
        }
    }

    /**
     * Must be the last task on the queue. It stops and destroys the stack and clears pjService, so
     * a later loadStack would build a new one. Then it quits the looper from inside its own
     * thread.
     */
    private class DestroyRunable extends SipRunnable {
        @Override
        protected void doRun() throws SameThreadException {
            stopSipStack();
            if (pjService != null)
                pjService.destroyAll();
            pjService = null;
            destroyLooper();
        }
    }

    /**
     * Stops and then starts the stack in one task, so no other queued work runs in between; the
     * start reuses the pjService that is already loaded.
     */
    private class RestartRunable extends SipRunnable {
        @Override
        protected void doRun() throws SameThreadException {
            Applog.info("enter restartSipstack");
            stopSipStack();
            Applog.info("restartSipStack after stopSipStack");
            startSipStack();
            Applog.info("restartSipStack after startSipStack");
        }

    }

    /**
     * Queued by connectRunnable when p2p_status changes, so the next registration attempt rebuilds
     * the stack.
     */
    private class StopRunnable extends SipRunnable {

        @Override
        protected void doRun() throws SameThreadException {
            stopSipStack();
        }

    }

    /**
     * Queued by the registration loop when the stack is down, and by startSipStack itself for its
     * single retry.
     */
    private class StartRunnable extends SipRunnable {

        @Override
        protected void doRun() throws SameThreadException {
            startSipStack();
        }

    }
}
