/*
 * Runs SIP registration, logout and calls through the app's service, screens and providers, with
 * each test driving the pjsua callbacks itself in place of a native engine. SipTestSupport
 * prepares the app, starts the SIP service registered and stops it again; the `sip` field carries
 * that service from each test to tearDown. Helpers set call state in the engine and fire
 * on_call_state, open the call screen together with the CallHelperService it starts, look up
 * quality reports received by the backend, and count provider rows. Activities and services the
 * app starts are only recorded under Robolectric, so the tests build them by hand from the
 * recorded intents.
 */
package com.galvenia.modulesip;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.modulesip.event.CallChangeEvent;
import com.galvenia.modulesip.event.CallEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.api.SipManager;
import com.galvenia.modulesip.pjsip.sip.api.SipProfile;
import com.galvenia.modulesip.pjsip.sip.service.SipService;
import com.galvenia.modulesipui.FloatView.FloatViewService;
import com.galvenia.modulesipui.R;
import com.galvenia.modulesipui.incall.InCallActivity;
import com.tbruyelle.rxpermissions3.RxPermissions;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_info;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SIP end to end through the app's own code, with the tests playing the native engine:
 * registration and logout, an outgoing call followed on the call screen (and its floating window)
 * up to its call-log row and quality report, and an incoming call answered.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallFlowTest {

    private static final String CALLEE = "13800000000";

    private Application app;
    /**
     * Null when no SIP service is left running, so tearDown has nothing more to stop.
     */
    private ServiceController<SipService> sip;

    @Before
    public void setUp() throws Exception {
        app = SipTestSupport.setUp();
        // Granted in every test; the permission test denies it afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        SipTestSupport.tearDown(sip);
    }

    @Test
    public void registersThenLogoutClearsCallLogAndAccount() {
        AtomicInteger successes = new AtomicInteger();
        sip = SipTestSupport.startRegistered(app, new OnSipConnectListener() {
            @Override
            public void onRegisterSuccess() {
                successes.incrementAndGet();
            }

            @Override
            public void onRegisterFail() {
            }

            @Override
            public void onConnectError() {
            }
        });
        // Starting the service registers exactly once.
        assertEquals(1, successes.get());
        SipProfile account = ModuleSipManager.sipProfile;
        assertEquals("<sip:" + SipTestSupport.PHONE + "@" + SipTestSupport.DOMAIN + ">", account.acc_id);
        // The profile stored in the account provider under its id matches the one in memory.
        assertEquals(account.acc_id, SipProfile.getProfileFromDbId(app, account.id, null).acc_id);
        // A call-log row inserted here lets the logout be seen to clear the log.
        ContentValues logged = new ContentValues();
        logged.put("number", CALLEE);
        app.getContentResolver().insert(SipManager.CALLLOG_URI, logged);

        SipTestSupport.logout(sip);
        // The service was stopped by the logout, so tearDown must not stop it again.
        sip = null;

        assertFalse(ModuleSipManager.isSipRegisted);
        assertEquals(0, count(SipManager.CALLLOG_URI));
        assertEquals(0, count(SipProfile.ACCOUNT_URI));
    }

    @Test
    public void outgoingCallFollowsTheEngineUpToItsCallLog() {
        sip = SipTestSupport.startRegistered(app, null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The microphone permission granted in setUp lets RxPermissions pass, so the app starts
        // dialling.
        ModuleSipManager.sipFunctionServiceImp.callNumber(new RxPermissions(host), CALLEE, SipTestSupport.DOMAIN);
        Call call = openCallScreen();
        TextView status = call.activity.findViewById(R.id.call_status_text);
        // Before the engine reports anything the screen shows the outgoing-call text.
        assertEquals(app.getString(R.string.out_calling), status.getText().toString());

        // the app dials the callee at the given domain: the engine's first call slot
        pjsua_call_info dialed = new pjsua_call_info();
        // The dial only counts once call slot 0 holds info, so the test polls for it.
        SipTestSupport.await(() -> pjsua.call_get_info(0, dialed) == pjsua.PJ_SUCCESS, "not dialed");
        assertEquals("<sip:" + CALLEE + "@" + SipTestSupport.DOMAIN + ">", dialed.getRemote_info().getPtr());

        // EARLY is the state the screen shows as ringing.
        engineCallState(0, pjsip_inv_state.PJSIP_INV_STATE_EARLY, dialed.getRemote_info().getPtr());
        SipTestSupport.await(() -> app.getString(R.string.call_ringing).equals(status.getText().toString()), "no ringing");
        engineCallState(0, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, dialed.getRemote_info().getPtr());
        // After CONFIRMED, the RTP state callback for call 0 lets the screen show the elapsed time
        // and hide the status text.
        pjsua.getCallbackObject().on_rtp_state(0, 1);
        View elapsed = call.activity.findViewById(R.id.elapsedTime);
        SipTestSupport.await(() -> elapsed.getVisibility() == View.VISIBLE, "not connected");
        assertEquals(View.GONE, status.getVisibility());

        // hiding the call screen floats the running call over other apps
        call.activity.findViewById(R.id.iv_hide_incall).performClick();
        Intent floating = shadowOf(app).getNextStartedService();
        assertEquals(FloatViewService.class.getName(), floating.getComponent().getClassName());
        assertTrue(floating.getBooleanExtra("incall_state", false));
        // The started service is only recorded, so it is created and started here from the app's
        // own intent.
        ServiceController<FloatViewService> bubble = Robolectric.buildService(FloatViewService.class, floating).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The floating window the service adds holds a chronometer for the running call.
        assertTrue(windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.chronometer) instanceof Chronometer));
        bubble.destroy();

        call.activity.findViewById(R.id.ic_endcall).performClick();
        // Finishing the screen happens on the main looper after the hang-up, so it is given 2
        // seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(call.activity.isFinishing());
        call.close();

        try (Cursor c = app.getContentResolver().query(SipManager.CALLLOG_URI, null, null, null, null)) {
            // The ended call is the first row of the log, as an outgoing call to the callee.
            assertTrue(c.moveToFirst());
            assertEquals(CALLEE, c.getString(c.getColumnIndex("number")));
            assertEquals(OnCallLogsAddListener.LOG_TYPE_OUT, c.getInt(c.getColumnIndex("type")));
        }
        // the quality report of the call reaches the server (hung up here: status 1)
        JSONObject[] report = new JSONObject[1];
        // The report reaches the backend later, so the test polls until one for the callee
        // appears.
        SipTestSupport.await(() -> (report[0] = reportTo(CALLEE)) != null, "no quality report");
        assertEquals(SipTestSupport.PHONE, report[0].getString("from_mob"));
        // The report's content is itself a JSON string and is parsed again to read its status.
        assertEquals("1", JSON.parseObject(report[0].getString("content")).getString("status"));
    }

    @Test
    public void newCallIsNotDialledWithoutTheMicrophonePermission() throws Exception {
        sip = SipTestSupport.startRegistered(app, null);
        // Denied only after registration, so just the new call is affected.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);

        // posted off the main thread, the service takes the call on this thread
        Thread caller = new Thread(() -> CallEvent.post(new CallEvent(CALLEE)));
        caller.start();
        // The service takes the event on the posting thread, so after join the outcome is final:
        // no session and no call screen.
        caller.join();
        assertNull(ModuleSipManager.mainCallSession);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void incomingCallRingsAndIsAnswered() {
        sip = SipTestSupport.startRegistered(app, null);
        // Call 5 is stored in the engine as incoming; engineCallState fires no on_call_state for
        // it, so the app first hears of it through on_incoming_call.
        engineCallState(5, pjsip_inv_state.PJSIP_INV_STATE_INCOMING, "\"Bob\" <sip:13900000002@" + SipTestSupport.DOMAIN + ">");
        pjsua.getCallbackObject().on_incoming_call(0, 5, new SWIGTYPE_p_pjsip_rx_data());

        Call call = openCallScreen();
        View answerControls = call.activity.findViewById(R.id.inCallAnswerControls);
        assertEquals(View.VISIBLE, answerControls.getVisibility());
        // The screen shows the number from the SIP address, not the quoted display name.
        assertEquals("13900000002", ((TextView) call.activity.findViewById(R.id.contact_name_display_name)).getText().toString());

        call.activity.findViewById(R.id.img_answercall).performClick();
        // Answering swaps the answer controls for the in-call controls.
        assertEquals(View.GONE, answerControls.getVisibility());
        assertEquals(View.VISIBLE, call.activity.findViewById(R.id.inCallControls).getVisibility());
        call.close();
    }

    @Test
    public void outgoingCallEndingWithoutAStatusTextIsStillReported() {
        sip = SipTestSupport.startRegistered(app, null);
        CallChanges changes = new CallChanges();
        EventBusUtil.register(changes);
        try {
            // the engine ends a call it no longer holds: no status code and no status text
            pjsua.getCallbackObject().on_call_state(3, new pjsip_event());
        } finally {
            EventBusUtil.unregister(changes);
        }
        // The app still reports exactly one ended call, with id 3 and marked outgoing.
        assertEquals(1, changes.ended.size());
        assertEquals(3, changes.ended.get(0).getCallId());
        assertFalse(changes.ended.get(0).isIncoming());
    }

    /** The engine now reports this state for the call, and says so through on_call_state. */
    private static void engineCallState(int callId, pjsip_inv_state state, String remote) {
        // Only the state and the remote address are filled in; the app reads the rest from
        // defaults.
        pjsua_call_info info = new pjsua_call_info();
        info.setState(state);
        pj_str_t remoteInfo = new pj_str_t();
        remoteInfo.setPtr(remote);
        info.setRemote_info(remoteInfo);
        pjsua.engine_set_call_info(callId, info);
        if (state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
            pjsua.getCallbackObject().on_call_state(callId, new pjsip_event());
        }
    }

    /** The call screen the app opens (ACTION_SIP_CALL_UI), and the call helper it starts. */
    private Call openCallScreen() {
        Intent[] opened = new Intent[1];
        // Polls recorded activity starts until the call screen's intent appears.
        SipTestSupport.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, "no call screen");
        assertEquals(SipManager.ACTION_SIP_CALL_UI, opened[0].getAction());
        Call call = new Call();
        // Built from the app's own intent so the screen gets the extras the app put in it.
        call.screen = Robolectric.buildActivity(InCallActivity.class, opened[0]).setup();
        call.activity = call.screen.get();
        // The call helper has to be started together with the screen.
        Intent helper = shadowOf(app).getNextStartedService();
        assertNotNull(helper);
        assertEquals(CallHelperService.class.getName(), helper.getComponent().getClassName());
        call.helper = Robolectric.buildService(CallHelperService.class, helper).create().startCommand(0, 1);
        // Lets work posted by the screen and the helper during start-up run before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    /** The quality report the server got for a call to that number, null while there is none. */
    private static JSONObject reportTo(String number) {
        // Returns the first report whose to_mob is the number.
        for (JSONObject report : SipTestSupport.backend().state().reports()) {
            if (number.equals(report.getString("to_mob"))) {
                return report;
            }
        }
        return null;
    }

    private int count(android.net.Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The disconnected calls the app reports (CallChangeEvent). */
    public static class CallChanges {
        final List<SipCallSession> ended = new ArrayList<>();

        @Subscribe
        public void onCallChange(CallChangeEvent event) {
            // Only disconnected sessions are kept; every other call change is ignored.
            if (event.getSipCallSession().getCallState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.swigValue()) {
                ended.add(event.getSipCallSession());
            }
        }
    }

    private static final class Call {
        ActivityController<InCallActivity> screen;
        InCallActivity activity;
        ServiceController<CallHelperService> helper;

        /** The screen goes away and, with it (onCallViewClosed), the call helper. */
        void close() {
            // The screen goes through pause, stop and destroy in lifecycle order before the helper
            // is destroyed.
            screen.pause().stop().destroy();
            helper.destroy();
        }
    }
}
