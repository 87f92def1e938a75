/*
 * Exercises encrypted SMS end to end under Robolectric, with two users enrolled before each test.
 * To send, a test logs in as one user, starts SmsService, calls sendSms, and captures what the
 * shadowed SmsManager was asked to send. Some tests then fire the parts' sent intents to drive
 * MessageStatusChangeEvent reports. To receive, a test logs out, logs in as the other user,
 * restarts the service and puts the captured body into FakeSmsProvider, then checks the chat
 * store, the conversation list and the stored last SMS id. One SmsService at a time is held in
 * service and destroyed in tearDown or before a user switch.
 */
package com.galvenia.modulesms;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarycommon.sp.SPUtils;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.librarynetwork.sp.IBCSpUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesms.bean.SmsMessage;
import com.galvenia.modulesms.sp.SmsAppSpUtil;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.modulesmsui.core.SmsService;
import com.galvenia.modulesmsui.event.MessageStatusChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import com.galvenia.testsupport.ChannelStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Encrypted SMS between two enrolled users: sent through ModuleSmsManager.smsFuctionService and
 * the system SmsManager, received by SmsService's observer on the SMS store.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedSmsTest {

    /**
     * The phone numbers of two users enrolled afresh for each test.
     */
    private String a;
    private String b;
    private ServiceController<SmsService> service;
    /**
     * onStatus appends to this list from whatever thread posts the event while the test thread
     * polls and reads it, hence a copy-on-write list.
     */
    private final List<MessageStatusChangeEvent> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        SmsTestSupport.setUp();
        a = SmsTestSupport.enrol();
        b = SmsTestSupport.enrol();
        EventBusUtil.register(this);
    }

    @After
    public void tearDown() {
        EventBusUtil.unregister(this);
        if (service != null) {
            service.destroy();
        }
        SmsTestSupport.tearDown();
    }

    @Subscribe
    public void onStatus(MessageStatusChangeEvent event) {
        statuses.add(event);
    }

    /** Logs in as from, starts the SMS service and sends text to to; returns what went on air. */
    private String send(String from, String to, String text, boolean fire, List<SmsMessage> built) throws Exception {
        SmsTestSupport.loginAs(from);
        service = SmsTestSupport.startSms();
        ModuleSmsManager.smsFuctionService.sendSms(to, text, null, fire, built::add);
        return SmsTestSupport.body(SmsTestSupport.awaitSent());
    }

    /**
     * Needs a service left running by an earlier send. It destroys that service and logs out
     * before logging in as phone, so only one service at a time watches the SMS store, now under
     * the new user.
     */
    private void receiveAs(String phone) {
        service.destroy();
        ModuleSmsUIManager.logout();
        SmsTestSupport.loginAs(phone);
        service = SmsTestSupport.startSms();
    }

    @Test
    public void textGoesOutAsCiphertextFromTheSenderAndTheRadioResultComesBack() throws Exception {
        List<SmsMessage> built = new ArrayList<>();
        SmsTestSupport.loginAs(a);
        service = SmsTestSupport.startSms();
        ModuleSmsManager.smsFuctionService.sendSms(b, "meet at nine", null, false, built::add);
        ShadowSmsManager.TextMultipartParams sent = SmsTestSupport.awaitSent();

        assertEquals(b, sent.getDestinationAddress());
        String body = SmsTestSupport.body(sent);
        // version 1, not burn, encrypted; Base64(length of sender, sender, length, envelope); end tag
        assertTrue(body, body.startsWith("smp://100") && body.endsWith("000"));
        assertFalse(body.contains("meet"));
        byte[] framed = Base64.decode(body.substring(9, body.length() - 3));
        assertEquals(a.length(), framed[0]);
        assertEquals(a, new String(framed, 1, a.length(), "UTF-8"));
        // b resolves to the login domain, so that is the domain the built message carries.
        assertEquals(SmsTestSupport.DOMAIN, built.get(0).getDomain());

        // a ciphertext takes several parts; the radio reports the message once, with its last part
        List<PendingIntent> reports = sent.getSentIntents();
        assertTrue(reports.size() > 1);
        // Parts before the last carry no sent intent, so the radio result is reported once per
        // message.
        assertNull(reports.get(0));
        // Firing the last part's intent with RESULT_OK is expected to give a single event for b,
        // keyed by the built message's id, with status 1.
        reports.get(reports.size() - 1).send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, statuses.size());
        assertEquals(built.get(0).getMessageId(), statuses.get(0).getMessageId());
        assertEquals(b, statuses.get(0).getUserId());
        assertEquals(1, statuses.get(0).getStatus());
    }

    @Test
    public void failedRadioSendIsReportedAsFailed() throws Exception {
        List<SmsMessage> built = new ArrayList<>();
        ShadowSmsManager.TextMultipartParams sent;
        SmsTestSupport.loginAs(a);
        service = SmsTestSupport.startSms();
        ModuleSmsManager.smsFuctionService.sendSms(b, "no signal", null, false, built::add);
        sent = SmsTestSupport.awaitSent();
        // Only the last part carries a report. An error code from it is expected to give status 2
        // instead of 1.
        sent.getSentIntents().get(sent.getSentIntents().size() - 1).send(SmsManager.RESULT_ERROR_NO_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, statuses.get(0).getStatus());
    }

    @Test
    public void smsThatCannotBeEncryptedIsNotSentAndReportedAsFailed() throws Exception {
        List<SmsMessage> built = new ArrayList<>();
        SmsTestSupport.loginAs(a);
        service = SmsTestSupport.startSms();
        // the user centre knows the recipient's domain, but the key server has no key for it
        ChannelStandIns.start().state().addUser(b, "B", "elsewhere.example");
        ModuleSmsManager.smsFuctionService.sendSms(b, "not for the air", null, false, built::add);
        // No SMS goes out in this test, so it polls for the failure event instead: up to 500
        // rounds of 20 ms, about 10 s, running the main looper each round.
        for (int i = 0; i < 500 && statuses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // built still gets the message with the domain that was looked up, but the send fails with
        // status 2 and never reaches SmsManager.
        assertEquals("elsewhere.example", built.get(0).getDomain());
        assertEquals(2, statuses.get(0).getStatus());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void smsToANumberListedInSeveralDomainsGoesOutUnderTheLoginDomain() throws Exception {
        List<SmsMessage> built = new ArrayList<>();
        SmsTestSupport.loginAs(a);
        service = SmsTestSupport.startSms();
        // the user centre's stored answer lists the recipient in two domains
        Field stored = IBCSpUtil.class.getDeclaredField("spUtils");
        stored.setAccessible(true);
        ((SPUtils) stored.get(IBCSpUtil.getInstanse())).put(b, "[{\"domain\":\"elsewhere.example\",\"version\":\"1\"},"
                + "{\"domain\":\"" + SmsTestSupport.DOMAIN + "\",\"version\":\"1\"}]");
        // The login domain is second in the list and is still the one chosen, so the choice does
        // not simply take the first entry.
        ModuleSmsManager.smsFuctionService.sendSms(b, "two domains", null, false, built::add);

        assertEquals(b, SmsTestSupport.awaitSent().getDestinationAddress());
        assertEquals(SmsTestSupport.DOMAIN, built.get(0).getDomain());
    }

    @Test
    public void receiverDecryptsTheSmsIntoItsChatAndConversationList() throws Exception {
        // a sends to b, and the captured ciphertext is what b then receives.
        String body = send(a, b, "hello B", false, new ArrayList<SmsMessage>());

        receiveAs(b);
        // receive returns the new id in the SMS store, which is used below in the packet id and as
        // the stored last-handled id.
        int id = FakeSmsProvider.receive(a, body);
        shadowOf(Looper.getMainLooper()).idle();

        List<ChatMessage> chat = ChatMessageDao.getInstance().getSmsChatMessageForLTID(a, 0, 40);
        assertEquals(1, chat.size());
        assertEquals("hello B", chat.get(0).getContent());
        assertFalse(chat.get(0).isMySend());
        // Type 1 marks a normal message, while the burn test expects type 2.
        assertEquals(1, chat.get(0).getType());
        // The packet id is the sender's number with the store id appended: for store id 7, it is a
        // followed by 7.
        assertEquals(a + id, chat.get(0).getPacketId());
        Friend conversation = FriendDao.getInstance().getNearlyFriendSms().get(0);
        assertEquals(a, conversation.getUserId());
        assertEquals("hello B", conversation.getContent());
        assertEquals(1, conversation.getUnReadNum());
        assertEquals(id, SmsAppSpUtil.getInstanse().getSmsId());
    }

    @Test
    public void plainSmsIsLeftToTheSystem() throws Exception {
        SmsTestSupport.loginAs(b);
        service = SmsTestSupport.startSms();
        int id = FakeSmsProvider.receive(a, "See you at noon");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ChatMessageDao.getInstance().getSmsChatMessageForLTID(a, 0, 40).isEmpty());
        assertTrue(FriendDao.getInstance().getNearlyFriendSms().isEmpty());
        assertEquals(id, SmsAppSpUtil.getInstanse().getSmsId());
    }

    @Test
    public void smsForAnotherUserIsNotStored() throws Exception {
        String c = SmsTestSupport.enrol();
        // The message is sent to c, so b's service must drop it: b is not the addressee, even
        // though the sender is known.
        String body = send(a, c, "for C only", false, new ArrayList<SmsMessage>());

        receiveAs(b);
        FakeSmsProvider.receive(a, body);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ChatMessageDao.getInstance().getSmsChatMessageForLTID(a, 0, 40).isEmpty());
        assertTrue(FriendDao.getInstance().getNearlyFriendSms().isEmpty());
    }

    @Test
    public void burnSmsArrivesAsBurnMessage() throws Exception {
        String body = send(a, b, "read once", true, new ArrayList<SmsMessage>());
        // The burn flag turns the second of the three header digits into 1.
        assertTrue(body.startsWith("smp://110"));

        receiveAs(b);
        FakeSmsProvider.receive(a, body);
        shadowOf(Looper.getMainLooper()).idle();

        ChatMessage message = ChatMessageDao.getInstance().getSmsChatMessageForLTID(a, 0, 40).get(0);
        // Burn messages are stored as type 2 with fire set, and their content is decrypted like
        // any other.
        assertEquals(2, message.getType());
        assertEquals(1, message.getFire());
        assertEquals("read once", message.getContent());
    }

    @Test
    public void logoutStopsTheSmsService() throws Exception {
        // encryptedSms builds a body for b without a running sender, so only b's side is
        // exercised.
        String body = SmsTestSupport.encryptedSms(a, b, "after logout", false);
        SmsTestSupport.loginAs(b);
        service = SmsTestSupport.startSms();

        // Logout must stop SmsService through the system, which shows in the stopped-service
        // queue. The controller is then destroyed by hand to finish the stop.
        ModuleSmsUIManager.logout();
        assertEquals(SmsService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        // With no service running, receiving must leave the stored last id unchanged and store
        // nothing. Logout also clears both listeners that ModuleSmsManager holds.
        int before = SmsAppSpUtil.getInstanse().getSmsId();
        FakeSmsProvider.receive(a, body);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before, SmsAppSpUtil.getInstanse().getSmsId());
        assertTrue(FriendDao.getInstance().getNearlyFriendSms().isEmpty());
        assertTrue(ModuleSmsManager.iSmsReceiverListener == null && ModuleSmsManager.iSmsSendStatusListener == null);
    }
}
