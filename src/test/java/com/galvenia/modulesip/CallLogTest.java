/*
 * Checks that calls passed to CallLogHelper reach a listener registered through the SIP function
 * service, grouped by number and with the newest group first, and that deleting a group is seen by
 * that listener. SipTestSupport prepares and clears the app around the test; the test writes three
 * calls, checks the missed-call counter, registers a listener on a live activity, reads the list
 * it was given, then deletes one group and waits for the list to shrink.
 */
package com.galvenia.modulesip;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.libraryeventbus.bean.CallItem;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.sp.SipUserSpUtil;
import com.galvenia.modulesip.utils.CallLogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The call log as the SIP module writes it when calls end and as the dial screens read it
 * (SipFunctionServiceImp's listener over the call-log provider).
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private static final String ALICE = "13800000000";
    private static final String BOB = "13900000002";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SipTestSupport.setUp();
    }

    @After
    public void tearDown() {
        SipTestSupport.tearDown(null);
    }

    @Test
    public void endedCallsAreListedGroupedNewestFirstAndDeleted() {
        long now = DateUtil.getRealTime();
        int missedBefore = SipUserSpUtil.getInstanse().getCallMissedNum();
        // Bob's outgoing call started 100_000 ms before now, Alice's outgoing one 65_000 ms before
        // now, and Alice's incoming one has a start of 0.
        CallLogHelper.addCallLog(app, session("<sip:" + BOB + "@d>", false, now - 100_000), true);
        CallLogHelper.addCallLog(app, session("<sip:" + ALICE + "@d>", false, now - 65_000), true);
        CallLogHelper.addCallLog(app, session("\"Alice\" <sip:" + ALICE + "@d>", true, 0), true);
        // Of the three calls, only one raises the missed counter, so it goes up by exactly one.
        assertEquals(missedBefore + 1, SipUserSpUtil.getInstanse().getCallMissedNum());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<ArrayList<CallItem>> shown = new AtomicReference<>();
        // The list is read right after registering without waiting, so the listener has to be
        // handed the current log during registration.
        FunctionServiceManager.sipFuctionService.registerCallLogListener(host, shown::set);

        ArrayList<CallItem> items = shown.get();
        // Alice's two calls share one item and Bob's single call is the other, giving 2.
        assertEquals(2, items.size());
        CallItem alice = items.get(0);
        assertEquals(ALICE, alice.getName());
        assertEquals(OnCallLogsAddListener.LOG_TYPE_MISSED, alice.getType());
        // The missed call heads Alice's group, and her earlier outgoing call is its one extra
        // item.
        assertEquals(1, alice.getExtraItems().size());
        assertEquals(OnCallLogsAddListener.LOG_TYPE_OUT, alice.getExtraItems().get(0).getType());
        // 65 is the 65_000 ms between that call's start and now, counted in seconds.
        assertEquals(65, alice.getExtraItems().get(0).getDuration());
        assertEquals(BOB, items.get(1).getName());
        // A number with a single call has null extra items, not an empty list.
        assertNull(items.get(1).getExtraItems());

        FunctionServiceManager.sipFuctionService.deleteCallLogs(Collections.singletonList(alice));
        // The deletion reaches the listener later, so the test polls until the list holds one
        // item.
        SipTestSupport.await(() -> shown.get().size() == 1, "Alice's calls were not deleted");
        assertEquals(BOB, shown.get().get(0).getName());
        FunctionServiceManager.sipFuctionService.unRegisterCallLogListener(host);
    }

    /**
     * Sets only the remote contact, direction and start time.
     */
    private static SipCallSession session(String remote, boolean incoming, long callStart) {
        SipCallSession session = new SipCallSession();
        session.setRemoteContact(remote);
        session.setIncoming(incoming);
        session.setCallStart(callStart);
        return session;
    }
}
