/*
 * Two enrolled users are used: A encrypts a burn-after-reading SMS for B, then B logs in with the
 * SMS service running, the SMS lands in the device store, and the chat message the service stored
 * for it is read back. Each test opens the fire preview page with that message's extras. A
 * subscriber on the event bus collects every MessageNeedFireEvent, so a test can tell whether a
 * burn was announced. The order in setUp matters: encryptedSms logs in as the sender, so B's login
 * has to come after it and before the service starts.
 */
package com.galvenia.modulesmsui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.modulesms.FakeSmsProvider;
import com.galvenia.modulesms.SmsTestSupport;
import com.galvenia.modulesmsui.core.SmsService;
import com.galvenia.modulesmsui.event.MessageNeedFireEvent;
import com.galvenia.modulesmsui.view.chat.fireview.ChatFireTextPreviewActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A received burn-after-reading SMS opened in its preview page (as the chat opens it for a tap on
 * the message): it burns once it has been read and the page is left.
 */
@RunWith(RobolectricTestRunner.class)
public class BurnAfterReadingTest {

    /**
     * The sender's number; received messages are looked up in the chat filed under this number.
     */
    private String a;
    private ServiceController<SmsService> service;
    private ChatMessage received;
    /**
     * Stays empty until a burn is announced; the tests check its first entry or that it is still
     * empty.
     */
    private final List<MessageNeedFireEvent> burnt = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SmsTestSupport.setUp();
        a = SmsTestSupport.enrol();
        String b = SmsTestSupport.enrol();
        // The true flag puts fire byte 1 into the encryption, which makes it a burn message.
        String body = SmsTestSupport.encryptedSms(a, b, "read once", true);
        SmsTestSupport.loginAs(b);
        service = SmsTestSupport.startSms();
        // FakeSmsProvider.insert notifies the inserted URI, so the running service sees the new
        // SMS; idling the main looper lets that import finish before the DAO is read.
        FakeSmsProvider.receive(a, body);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one SMS was received, so the first entry of the first page (0, 40) is that message.
        received = ChatMessageDao.getInstance().getSmsChatMessageForLTID(a, 0, 40).get(0);
        // Only events posted after this point reach onBurnt, so nothing from the import lands in
        // burnt.
        EventBusUtil.register(this);
    }

    @After
    public void tearDown() {
        EventBusUtil.unregister(this);
        // The service is destroyed before SmsTestSupport.tearDown logs out, closes the database
        // and the store.
        service.destroy();
        SmsTestSupport.tearDown();
    }

    @Subscribe
    public void onBurnt(MessageNeedFireEvent event) {
        burnt.add(event);
    }

    /**
     * setup() takes the page through create, start and resume, so its views can be read at once.
     */
    private ActivityController<ChatFireTextPreviewActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFireTextPreviewActivity.class);
        intent.putExtra(ChatFireTextPreviewActivity.MESSAGE_CONTENT, received.getContent());
        intent.putExtra(ChatFireTextPreviewActivity.MESSAGE_PACKETID, received.getPacketId());
        intent.putExtra(ChatFireTextPreviewActivity.MESSAGE_FRIENDID, received.getFromUserId());
        intent.putExtra(ChatFireTextPreviewActivity.MESSAGE_MYSEND, received.isMySend());
        return Robolectric.buildActivity(ChatFireTextPreviewActivity.class, intent).setup();
    }

    @Test
    public void readMessageBurnsWhenThePageIsLeft() {
        ActivityController<ChatFireTextPreviewActivity> page = open();
        ChatFireTextPreviewActivity activity = page.get();
        // The cover over the text starts visible; tapping it is what makes the message count as
        // read.
        View cover = activity.findViewById(R.id.ll_fg);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("read once", ((TextView) activity.findViewById(R.id.tv)).getText().toString());

        cover.performClick();
        assertEquals(View.GONE, cover.getVisibility());
        // The burn is expected only after the page is left, so finish comes before the lifecycle
        // is wound down.
        activity.finish();
        page.pause().stop().destroy();

        // burnt: gone from the chat, its text no longer stored
        assertTrue(ChatMessageDao.getInstance().getSmsChatMessageForLTID(a, 0, 40).isEmpty());
        // Exactly the received packet id is announced, with needfire 1 and myNeedFire 0.
        assertEquals(received.getPacketId(), burnt.get(0).getPacketID());
        assertEquals(1, burnt.get(0).getNeedfire());
        assertEquals(0, burnt.get(0).getMyNeedFire());
    }

    @Test
    public void messageLeftUnreadDoesNotBurn() {
        // The cover is never tapped here, so leaving the page keeps the text stored and posts no
        // event.
        ActivityController<ChatFireTextPreviewActivity> page = open();
        page.get().finish();
        page.pause().stop().destroy();

        assertEquals("read once", ChatMessageDao.getInstance().getSmsChatMessageForLTID(a, 0, 40).get(0).getContent());
        assertTrue(burnt.isEmpty());
    }
}
