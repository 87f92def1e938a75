/*
 * Drives the SIP dial tab and the call history details screen under Robolectric, with the app's
 * database, SIP module and backend set up through SipTestSupport. Each test seeds two local
 * contacts and two call log rows for Alice, then clicks through real views. Typing digits narrows
 * the contact suggestions, and the call button's popup either chooses an encrypted call, posted as
 * a CallEvent, or a normal call handed to the system dialer. The details screen lists and deletes
 * one number's calls. Only the encrypted call test registers SIP and opens the call screen and its
 * helper service, which tearDown then destroys.
 */
package com.galvenia.modulesipui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesip.CallHelperService;
import com.galvenia.modulesip.SipTestSupport;
import com.galvenia.modulesip.event.CallEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.api.SipManager;
import com.galvenia.modulesip.pjsip.sip.service.SipService;
import com.galvenia.modulesip.sp.SipUserSpUtil;
import com.galvenia.modulesip.utils.CallLogHelper;
import com.galvenia.modulesipui.dial.calllogdetails.CallLogDetailsActivity;
import com.galvenia.modulesipui.incall.InCallActivity;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_info;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dial tab as MainActivity gets it (the /sip/fragmemt route) and the call history screen its
 * rows open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class DialTabTest {

    /**
     * Both numbers start with 13, so the digits 1, 3, 9 typed in the first test match Bob's number
     * and not Alice's.
     */
    private static final String ALICE = "13800000000";
    private static final String BOB = "13900000002";

    private Application app;
    private final List<CallEvent> calls = new ArrayList<>();
    /**
     * Stays null in tests that never register, so SipTestSupport.tearDown skips the logout for
     * them.
     */
    private ServiceController<SipService> sip;
    /**
     * Set only together with helper, in the encrypted call test, so tearDown checks screen alone
     * and then destroys both.
     */
    private ActivityController<InCallActivity> screen;
    private ServiceController<CallHelperService> helper;

    @Before
    public void setUp() throws Exception {
        app = SipTestSupport.setUp();
        // Bob is known to the user centre under his own domain, which the first test expects in
        // the dialed SIP URI.
        SipTestSupport.backend().state().addUser(BOB, "Bob", "bob.example");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ARouterTestSupport.init(app);
        // The contacts give the call log and the suggestions names to show. Alice's number is the
        // one both seeded call log rows use.
        LocalContactDao.getInstance().addLocalContacts(Arrays.asList(contact("Alice", ALICE), contact("Bob", BOB)));
        long now = DateUtil.getRealTime();
        // An outgoing call started 65 s earlier. The details test expects it to be shown as 1
        // minute 5 seconds.
        CallLogHelper.addCallLog(app, session(ALICE, false, now - 65_000), true);
        // An incoming call with a start time of 0, which the details test expects to be shown as a
        // missed call.
        CallLogHelper.addCallLog(app, session(ALICE, true, 0), true);
        EventBusUtil.register(this);
    }

    @After
    public void tearDown() {
        EventBusUtil.unregister(this);
        // Removes every call log row through the provider, so the next test starts from only the
        // two rows its own setUp adds.
        app.getContentResolver().delete(SipManager.CALLLOG_URI, null, null);
        if (screen != null) {
            // The call screen and its helper service are taken down before SipTestSupport.tearDown
            // logs out and closes the database.
            screen.pause().stop().destroy();
            helper.destroy();
        }
        ARouterTestSupport.reset();
        SipTestSupport.tearDown(sip);
    }

    @Subscribe
    public void onCall(CallEvent event) {
        calls.add(event);
    }

    @Test
    public void typedDigitsNarrowTheContactsAndTheChosenOneIsCalledEncrypted() {
        sip = SipTestSupport.startRegistered(app, null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment tab = ModuleSipUIManager.sipViewTransferService.getSipFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Marks the tab as visible, as a tab host would. The missed call counter is then expected
        // to read 0, even though one seeded row is a missed call.
        tab.setUserVisibleHint(true);
        assertEquals(0, SipUserSpUtil.getInstanse().getCallMissedNum());

        ListView log = host.findViewById(R.id.lv_calllog);
        assertEquals(1, log.getAdapter().getCount());
        TextView row = log.getAdapter().getView(0, null, log).findViewById(R.id.tv_phone);
        // Alice's two rows collapse into one line: the contact name with the row count in
        // brackets.
        assertEquals("Alice (2)", row.getText().toString());

        for (int digit : new int[]{R.id.tv_dial_1, R.id.tv_dial_3, R.id.tv_dial_9}) {
            host.findViewById(digit).performClick();
        }
        ListView suggestions = host.findViewById(R.id.lv_phone_number);
        // The suggestions are awaited, with the main looper run in between, rather than checked at
        // once, because the list is filled after the clicks.
        SipTestSupport.await(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() == 1,
                "no suggestion for 139");
        // Picking the only suggestion puts its whole number into the digit field.
        suggestions.performItemClick(null, 0, 0);
        assertEquals(BOB, ((TextView) host.findViewById(R.id.et_digits)).getText().toString());

        host.findViewById(R.id.iv_dial_call).performClick();
        // The call button opens a popup. Its encrypted choice posts the CallEvent that is checked
        // next.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_call_encrypt).performClick();
        assertEquals(1, calls.size());
        assertEquals(BOB, calls.get(0).getCallee());

        // the call screen opens and the engine dials Bob at the domain the user centre gives
        Intent[] opened = new Intent[1];
        // Each poll takes the next started activity off the queue, so activities started before
        // the call screen are dropped. The array holds the match because a lambda cannot assign to
        // a local variable.
        SipTestSupport.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null
                && SipManager.ACTION_SIP_CALL_UI.equals(opened[0].getAction()), "no call screen");
        screen = Robolectric.buildActivity(InCallActivity.class, opened[0]).setup();
        // The next started service must be CallHelperService. It is brought up as the system would
        // and kept so tearDown can destroy it.
        Intent helping = shadowOf(app).getNextStartedService();
        assertEquals(CallHelperService.class.getName(), helping.getComponent().getClassName());
        helper = Robolectric.buildService(CallHelperService.class, helping).create().startCommand(0, 1);
        pjsua_call_info dialed = new pjsua_call_info();
        // Slot 0 is the engine's first call. Its remote info is expected in the angle-bracket SIP
        // form, with Bob's own domain.
        SipTestSupport.await(() -> pjsua.call_get_info(0, dialed) == pjsua.PJ_SUCCESS, "not dialed");
        assertEquals("<sip:" + BOB + "@bob.example>", dialed.getRemote_info().getPtr());
    }

    @Test
    public void theNormalCallHandsTheDialerTheWholeNumberWithItsPoundKey() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment tab = ModuleSipUIManager.sipViewTransferService.getSipFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        for (int key : new int[]{R.id.tv_dial_1, R.id.tv_dial_pound, R.id.tv_dial_2}) {
            host.findViewById(key).performClick();
        }

        host.findViewById(R.id.iv_dial_call).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_call_normal).performClick();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The part of the data URI after the scheme is the raw key sequence, here 1#2.
        assertEquals("1#2", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void detailsListTheNumbersCallsAndDeleteThem() {
        // The screen is opened by number, and its title is expected to be the contact name, Alice.
        Intent open = new Intent(app, CallLogDetailsActivity.class).putExtra(CallLogDetailsActivity.KEY_NAME, ALICE);
        CallLogDetailsActivity details = Robolectric.buildActivity(CallLogDetailsActivity.class, open).setup().get();
        assertEquals("Alice", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());

        ListView list = details.findViewById(R.id.listview);
        // Both seeded calls belong to Alice. Row 0 is the missed incoming call, and row 1 is the
        // outgoing call started 65 s before, shown as 1 minute and 5 seconds.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.missed_call), state(list, 0));
        assertEquals("1" + app.getString(R.string.minute) + " 5" + app.getString(R.string.second), state(list, 1));

        details.findViewById(R.id.tv_delete).performClick();
        // Deleting asks for confirmation, which the right button gives. The list empties only
        // afterwards, so the test waits for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right_button).performClick();
        SipTestSupport.await(() -> list.getAdapter().getCount() == 0, "the calls were not deleted");
    }

    /**
     * Builds a fresh row view for the position, with no recycled view, and reads its state text.
     */
    private static String state(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_state)).getText().toString();
    }

    private static LocalContact contact(String name, String phone) {
        LocalContact contact = new LocalContact();
        contact.setNickName(name);
        contact.setTelephone(phone);
        return contact;
    }

    /**
     * Wraps the number in the <sip:number@domain> form the stack uses, so the user name the call
     * log takes from it is the bare number.
     */
    private static SipCallSession session(String number, boolean incoming, long callStart) {
        SipCallSession session = new SipCallSession();
        session.setRemoteContact("<sip:" + number + "@" + SipTestSupport.DOMAIN + ">");
        session.setIncoming(incoming);
        session.setCallStart(callStart);
        return session;
    }
}
