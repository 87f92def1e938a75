/*
 * Three users are enrolled, and A and C each encrypt an SMS for B. Both SMS are in the device
 * store before the tab exists. The tab fragment, got through the SMS view service, is added to a
 * bare FragmentActivity, and its presenter imports the two SMS and lists them. The tests run with
 * the ARouter class shadow, and ARouterTestSupport is given the Application returned by
 * SmsTestSupport.setUp. awaitRows and awaitBadge poll at most 500 rounds of 20 ms, about 10 s, and
 * return early on success. They never fail themselves: the assertions after them do.
 */
package com.galvenia.modulesmsui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.libraryeventbus.event.SmsLoadDataFromDBEvent;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesms.FakeSmsProvider;
import com.galvenia.modulesms.SmsTestSupport;
import com.galvenia.modulesmsui.view.chat.SmsChatActivity;
import com.galvenia.modulesmsui.view.writesms.WriteSmsActivity;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS tab as MainActivity gets it (smsViewTransferService.getSmsFragment, route
 * /sms/fragmemt): the conversations, newest first, with their unread badges; a row opens the chat,
 * the pen opens a new SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class SmsListScreenTest {

    private FragmentActivity host;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // SmsTestSupport.setUp returns the Application that ARouterTestSupport.init is given.
        ARouterTestSupport.init(SmsTestSupport.setUp());
    }

    @After
    public void tearDown() {
        // The SMS set-up is torn down first, then ARouter is reset.
        SmsTestSupport.tearDown();
        ARouterTestSupport.reset();
    }

    /**
     * Stops as soon as the adapter has count rows, or after about 10 s without asserting.
     */
    private void awaitRows(int count) throws InterruptedException {
        for (int i = 0; i < 500 && list.getAdapter().getCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void awaitBadge(int position, String badge) throws InterruptedException {
        // The row is rebuilt each round through row(), because a view built earlier would not show
        // a later badge.
        for (int i = 0; i < 500 && !badge.equals(text(row(position), R.id.tv_unread)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationsAreListedWithTheUnreadBadgeCappedAt99() throws Exception {
        String a = SmsTestSupport.enrol();
        String b = SmsTestSupport.enrol();
        String c = SmsTestSupport.enrol();
        String fromA = SmsTestSupport.encryptedSms(a, b, "hello from A", false);
        String fromC = SmsTestSupport.encryptedSms(c, b, "hello from C", false);
        SmsTestSupport.loginAs(b);
        // both came while the app was off
        FakeSmsProvider.receive(a, fromA);
        // C's SMS is received after A's, and FakeSmsProvider dates it at least a second later, so
        // C's conversation is the newest.
        FakeSmsProvider.receive(c, fromC);

        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment tab = ModuleSmsUIManager.smsViewTransferService.getSmsFragment();
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        list = tab.getView().findViewById(R.id.listview);
        awaitRows(2);
        // 98 more unread from C, then the reload SmsService asks for after each new SMS
        for (int i = 0; i < 98; i++) {
            // One unread from the import plus these 98 gives C 99 unread, which the badge shows as
            // 99+; A's single unread shows as 1.
            FriendDao.getInstance().markUserMessageUnRead(c);
        }
        // Nothing redraws the list on its own after the DAO calls; this event triggers the same
        // reload the service asks for.
        SmsLoadDataFromDBEvent.post(new SmsLoadDataFromDBEvent());
        awaitBadge(0, "99+");

        assertEquals(2, list.getAdapter().getCount());
        View newest = row(0);
        assertEquals(c, text(newest, R.id.tv_name));
        assertEquals("hello from C", text(newest, R.id.tv_content));
        assertEquals("99+", text(newest, R.id.tv_unread));
        View older = row(1);
        assertEquals(a, text(older, R.id.tv_name));
        assertEquals("1", text(older, R.id.tv_unread));
        assertEquals(View.VISIBLE, older.findViewById(R.id.tv_unread).getVisibility());

        // performItemClick(view, position 1, id 1) opens the chat for the older row, A.
        list.performItemClick(older, 1, 1);
        Intent toChat = shadowOf(host).getNextStartedActivity();
        assertEquals(SmsChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(a, ((Friend) toChat.getSerializableExtra(SmsChatActivity.KEY_USER)).getUserId());

        // The pen button starts WriteSmsActivity directly, as a started activity on the host.
        tab.getView().findViewById(R.id.write_sms).performClick();
        assertEquals(WriteSmsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
