package com.galvenia.modulesmsui;

import android.os.Looper;

import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesms.FakeSmsProvider;
import com.galvenia.modulesms.SmsTestSupport;
import com.galvenia.modulesms.sp.SmsAppSpUtil;
import com.galvenia.modulesmsui.view.smsfragement.SmsPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMS that came while the app was not running: the SMS tab's presenter (made when the tab is
 * created) imports the encrypted ones newer than the last one read, then lists the conversations.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSmsImportTest {

    @Before
    public void setUp() throws Exception {
        SmsTestSupport.setUp();
    }

    @After
    public void tearDown() {
        SmsTestSupport.tearDown();
    }

    @Test
    public void encryptedInboxSmsAreImportedOnceInOrder() throws Exception {
        String a = SmsTestSupport.enrol();
        String b = SmsTestSupport.enrol();
        String first = SmsTestSupport.encryptedSms(a, b, "first", false);
        String second = SmsTestSupport.encryptedSms(a, b, "second", false);
        SmsTestSupport.loginAs(b);
        FakeSmsProvider.receive(a, first);
        FakeSmsProvider.receive(a, "plain text from the operator");
        int newest = FakeSmsProvider.receive(a, second);

        List<Friend> shown = load();

        List<ChatMessage> chat = ChatMessageDao.getInstance().getSmsChatMessageForLTID(a, 0, 40);
        assertEquals(2, chat.size());
        // newest first: the import kept the order they came in
        assertEquals("second", chat.get(0).getContent());
        assertFalse(chat.get(0).isMySend());
        assertEquals(newest, SmsAppSpUtil.getInstanse().getSmsId());
        assertEquals(1, shown.size());
        assertEquals(a, shown.get(0).getUserId());
        assertEquals(2, shown.get(0).getUnReadNum());

        // a second start finds nothing new
        assertEquals(2, load().get(0).getUnReadNum());
    }

    /** Makes the presenter as SmsFragment does and waits until it has shown the list. */
    private static List<Friend> load() throws InterruptedException {
        final boolean[] updated = {false};
        SmsPresenter presenter = new SmsPresenter(() -> updated[0] = true);
        long end = System.currentTimeMillis() + 10000;
        while (!updated[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(true, updated[0]);
        return presenter.getData();
    }
}
