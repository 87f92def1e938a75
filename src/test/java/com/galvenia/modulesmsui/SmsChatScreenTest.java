/*
 * Each test enrols A and B. openChatAs then logs in, starts the SMS service and opens the chat
 * activity with a Friend extra. Sending works by typing into the edit box and tapping send, and
 * awaitSent returns what Robolectric's SmsManager recorded. A radio result is faked by firing the
 * last sent PendingIntent with a result code. Incoming SMS arrive through FakeSmsProvider.receive.
 * Because work on other threads posts back to the main looper, idle() drains that looper several
 * times with short sleeps in between.
 */
package com.galvenia.modulesmsui;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesms.FakeSmsProvider;
import com.galvenia.modulesms.SmsTestSupport;
import com.galvenia.modulesmsui.core.SmsService;
import com.galvenia.modulesmsui.view.chat.SmsChatActivity;
import com.galvenia.modulesmsui.view.chat.fireview.ChatFireTextPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS chat (route /sms/chat, bundle key_user) with the SMS service running: sending, the
 * failed mark and resending, burn messages and incoming messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsChatScreenTest {

    private String a;
    private String b;
    /**
     * Set only in openChatAs, and tearDown destroys it unconditionally, so every test must call
     * openChatAs.
     */
    private ServiceController<SmsService> service;
    private ActivityController<SmsChatActivity> chat;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        SmsTestSupport.setUp();
        a = SmsTestSupport.enrol();
        b = SmsTestSupport.enrol();
    }

    @After
    public void tearDown() {
        // The chat page is wound down before the service and the store it reads are closed.
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        service.destroy();
        SmsTestSupport.tearDown();
    }

    /**
     * Login has to come before startSms and before the activity is built. The Friend carries only
     * an id and a nickname, and both are set to the number.
     */
    private void openChatAs(String me, String with) throws InterruptedException {
        SmsTestSupport.loginAs(me);
        service = SmsTestSupport.startSms();
        Friend friend = new Friend();
        friend.setUserId(with);
        friend.setNickName(with);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsChatActivity.class);
        intent.putExtra(SmsChatActivity.KEY_USER, friend);
        chat = Robolectric.buildActivity(SmsChatActivity.class, intent).setup();
        list = chat.get().findViewById(R.id.chat_content_sms_view);
        idle();
    }

    /**
     * Ten rounds of idle plus 20 ms of sleep, about 200 ms in all. No condition is checked, unlike
     * awaitSent, so slower work may need another call.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * awaitSent clears the recorded params, so the next awaitSent waits for a fresh send.
     */
    private ShadowSmsManager.TextMultipartParams send(String text) throws InterruptedException {
        ((EditText) chat.get().findViewById(R.id.sms_chat_edit)).setText(text);
        chat.get().findViewById(R.id.sms_send_btn).performClick();
        return SmsTestSupport.awaitSent();
    }

    /**
     * Each call builds a new view with no convertView, so it shows the adapter's data at that
     * moment; a view taken earlier does not follow later changes.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void sentTextIsShownAndKeptAndAFailureCanBeResent() throws Exception {
        openChatAs(a, b);
        ShadowSmsManager.TextMultipartParams sent = send("hi B");
        idle();

        assertEquals(b, sent.getDestinationAddress());
        // The text on the wire is encrypted, so the typed words must not appear in the joined
        // parts.
        assertFalse(SmsTestSupport.body(sent).contains("hi B"));
        assertEquals(1, list.getAdapter().getCount());
        // For a message this user sent, the row shows the text in chat_from_text.
        assertEquals("hi B", ((TextView) row(0).findViewById(R.id.chat_from_text)).getText().toString());
        List<ChatMessage> stored = ChatMessageDao.getInstance().getSmsChatMessageForLTID(b, 0, 40);
        assertEquals("hi B", stored.get(0).getContent());
        assertTrue(stored.get(0).isMySend());

        // the radio fails: the failed mark shows; tapping it sends the same message again
        List<android.app.PendingIntent> reports = sent.getSentIntents();
        // A multipart send has one sent intent per part; firing the last one with an error code
        // fakes a radio failure.
        reports.get(reports.size() - 1).send(SmsManager.RESULT_ERROR_NO_SERVICE);
        idle();
        View failed = row(0).findViewById(R.id.failed_img_view);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // Tapping the failed mark resends the message, and awaitSent picks up the new send because
        // the earlier params were cleared.
        failed.performClick();
        ShadowSmsManager.TextMultipartParams again = SmsTestSupport.awaitSent();
        assertEquals(b, again.getDestinationAddress());
        reports = again.getSentIntents();
        reports.get(reports.size() - 1).send(android.app.Activity.RESULT_OK);
        idle();
        assertEquals(View.GONE, row(0).findViewById(R.id.failed_img_view).getVisibility());
        // After the OK report, the stored message's state is 1.
        assertEquals(1, ChatMessageDao.getInstance().getSmsChatMessageForLTID(b, 0, 40).get(0).getMessageState());
    }

    @Test
    public void burnToggleSendsABurnMessage() throws Exception {
        openChatAs(a, b);
        // The burn toggle shows sms_burn_open while burn mode is on.
        chat.get().findViewById(R.id.sms_burn).performClick();
        assertEquals(View.VISIBLE, chat.get().findViewById(R.id.sms_burn_open).getVisibility());

        ShadowSmsManager.TextMultipartParams sent = send("once only");
        // Burn bodies begin with this prefix, so the mode can be checked without decrypting, and
        // the stored type is 2.
        assertTrue(SmsTestSupport.body(sent).startsWith("smp://110"));
        assertEquals(2, ChatMessageDao.getInstance().getSmsChatMessageForLTID(b, 0, 40).get(0).getType());

        // once sent, the sender's copy burns: its text is dropped and the row slides out
        List<android.app.PendingIntent> reports = sent.getSentIntents();
        reports.get(reports.size() - 1).send(android.app.Activity.RESULT_OK);
        // idleFor moves the main looper's clock 2 s forward, so delayed tasks such as the
        // slide-out run; the idle() after it covers work from other threads.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        idle();
        assertEquals(0, list.getAdapter().getCount());
        // The row is still stored but its content is empty, while the list shows nothing.
        assertEquals("", ChatMessageDao.getInstance().getSmsChatMessageForLTID(b, 0, 40).get(0).getContent());
    }

    @Test
    public void incomingMessagesAppearInTheOpenChatAndABurnMessageOpensItsPreview() throws Exception {
        // Both bodies are encrypted first, because encryptedSms logs in as b; openChatAs then logs
        // in as a.
        String text = SmsTestSupport.encryptedSms(b, a, "plain words", false);
        String burn = SmsTestSupport.encryptedSms(b, a, "secret words", true);
        openChatAs(a, b);
        FakeSmsProvider.receive(b, text);
        // Each SMS is let through the service before the next one arrives.
        idle();
        FakeSmsProvider.receive(b, burn);
        idle();

        assertEquals(2, list.getAdapter().getCount());
        // A received text sits in chat_to_text, and rows run oldest first, so the plain message is
        // row 0 and the burn message is row 1.
        assertEquals("plain words", ((TextView) row(0).findViewById(R.id.chat_to_text)).getText().toString());
        // Tapping the burn row's wrapper starts the preview with the decrypted text as its content
        // extra.
        row(1).findViewById(R.id.chat_to_warp_view).performClick();
        Intent preview = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(ChatFireTextPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("secret words", preview.getStringExtra(ChatFireTextPreviewActivity.MESSAGE_CONTENT));
        // the chat is open: no unread mark
        assertEquals(0, com.galvenia.moduledatabase.dao.FriendDao.getInstance().getNearlyFriendSms().get(0).getUnReadNum());
    }

    @Test
    public void longPressDeleteTakesAMessageOutOfTheChat() throws Exception {
        String text = SmsTestSupport.encryptedSms(b, a, "delete me", false);
        openChatAs(a, b);
        FakeSmsProvider.receive(b, text);
        idle();

        // A long press opens a popup menu: its first item is the copy string, and the second,
        // tapped here, deletes the message.
        row(0).findViewById(R.id.chat_to_text).performLongClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(chat.get().getString(R.string.copy), ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(1).performClick();
        idle();

        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ChatMessageDao.getInstance().getSmsChatMessageForLTID(b, 0, 40).isEmpty());
    }
}
