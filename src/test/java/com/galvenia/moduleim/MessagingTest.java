/*
 * Every test runs against ImWorld's one shared world: setUp starts it at most once and brings
 * Alice's connection back before each test, since some tests disconnect it. Each test drives a
 * ModuleIMManager service as the app would, then checks what arrives at Bob's client, at the
 * backend or in the shared event queues. Those queues keep items left over from earlier tests, so
 * most waits pick out their item by message id or body content and drop the rest.
 */
package com.galvenia.moduleim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvenia.librarycommon.utils.Md5Util;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.config.IMUserConfig;
import com.galvenia.moduleim.friend.IAddFriendCallback;
import com.galvenia.moduleim.room.IRoomActionCallback;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Messaging through ModuleIMManager as IMService drives it, against the loopback prosody: Alice
 * is the app, Bob a second user on another client (see ImWorld), Carol a third who uses only the
 * backend, whose pushes reach Alice from 10005.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Carol is known only to the backend: she is added there and logged in by carolAtTheBackend.
     */
    private static final String CAROL_PHONE = "13800200003";
    /**
     * The listener object ImWorld registered with ModuleIMManager; its queues are shared by all
     * tests in the process.
     */
    private final ImWorld.Events events = ImWorld.events;

    @Before
    public void setUp() throws Exception {
        // Returns at once after the first call, so the servers and Alice's enrolment are set up
        // once for all tests.
        ImWorld.start();
        // Returns at once when still logged in; after a test that disconnected, it reconnects and
        // waits for onConnected.
        ImWorld.login();
    }

    /**
     * The JSON body Bob's app sends for a text: type 1, timeSend in whole seconds cast to int, and
     * content encrypted for Alice's phone by the key server.
     */
    private static JSONObject textFromBob(String text) {
        JSONObject body = new JSONObject();
        body.put("type", 1);
        body.put("fromUserId", ImWorld.bobId);
        body.put("fromUserName", "Bob");
        body.put("timeSend", (int) (System.currentTimeMillis() / 1000L));
        body.put("content", ImWorld.keyServer.cmsFor(ImWorld.alicePhone, text));
        return body;
    }

    private static MUser bob() {
        MUser bob = new MUser();
        bob.setUserId(ImWorld.bobId);
        bob.setDomain(ImWorld.DOMAIN);
        bob.setPhone(ImWorld.bobPhone);
        bob.setNickname("Bob");
        return bob;
    }

    @Test
    public void textsGoBothWaysWithAReceiptBackToTheSender() throws Exception {
        // sendChat returns the stanza id, which Alice's app reports back as the message id.
        String fromBob = ImWorld.bob.sendChat(ImWorld.aliceId, textFromBob("hello Alice"));
        MMessage received = ImWorld.await(events.single, 20, m -> fromBob.equals(m.getMessageId()));
        assertEquals(ImWorld.bobId, received.getUserId());
        assertEquals(ImWorld.DOMAIN, received.getIbcDomain());
        assertEquals("hello Alice", received.getContent());
        assertEquals(0, received.getIsDecrypted());
        // Alice's app answers with a delivery receipt that carries Bob's stanza id.
        ImWorld.await(ImWorld.bob.receipts, 20, fromBob::equals);

        BlockingQueue<MMessage> built = new LinkedBlockingQueue<>();
        // read in the callback: the send then encrypts the same message in place on a pool thread
        String[] builtContent = new String[1];
        ModuleIMManager.messageService.sendSingleTextMessage("hello Bob", false, bob(), m -> {
            builtContent[0] = m.getContent();
            built.add(m);
        });
        // poll does not wait, so this relies on the callback having run before the send returned;
        // otherwise sent would be null.
        MMessage sent = built.poll();
        assertEquals("hello Bob", builtContent[0]);
        // Bob's client sees the app's message id as the stanza id.
        Message atBob = ImWorld.await(ImWorld.bob.chats, 20, m -> sent.getMessageId().equals(m.getStanzaId()));
        JSONObject body = JSON.parseObject(atBob.getBody());
        assertEquals(1, body.getIntValue("type"));
        assertEquals(ImWorld.aliceId, body.getString("fromUserId"));
        // Only ciphertext goes over the wire; the plain text must not appear in it.
        assertTrue(body.getBooleanValue("isEncrypt"));
        assertFalse(body.getString("content").contains("hello Bob"));
        // the server's stream-management acknowledgement marks it sent
        ImWorld.await(events.status, 25, s -> s[0].equals(sent.getMessageId()) && s[1].equals("1"));
    }

    @Test
    public void aForwardedTextGoesOutUnderTheForwardersName() throws Exception {
        String fromBob = ImWorld.bob.sendChat(ImWorld.aliceId, textFromBob("pass it on"));
        MMessage received = ImWorld.await(events.single, 20, m -> fromBob.equals(m.getMessageId()));
        assertEquals("Bob", received.getFromUserName());

        // a forward is the received message without its id, sent on to the picked contact
        received.setMessageId(null);
        BlockingQueue<MMessage> built = new LinkedBlockingQueue<>();
        // Built synchronously like a new send, so the new id can be read at once.
        ModuleIMManager.messageService.reSendSingleMessage(received, bob(), built::add);
        String id = built.poll().getMessageId();
        JSONObject body = JSON.parseObject(ImWorld.await(ImWorld.bob.chats, 20, m -> id.equals(m.getStanzaId())).getBody());
        // The sender is Alice, not Bob: both the id and the nickname come from the logged-in user,
        // whose nickname the backend stores as Alice.
        assertEquals(ImWorld.aliceId, body.getString("fromUserId"));
        assertEquals(ModuleIMManager.imUserConfig.loginUser.getNickName(), body.getString("fromUserName"));
        assertEquals("Alice", body.getString("fromUserName"));
    }

    @Test
    public void readReceiptAndRevokeGoToThePeerAsTheirTypes() throws Exception {
        ModuleIMManager.specialMessageService.sendMessageReaded("packet-1", false, bob());
        // Receipts and revokes get ids of their own, so they are matched by the packet id they
        // refer to in the body.
        JSONObject receipt = JSON.parseObject(ImWorld.await(ImWorld.bob.chats, 20,
                m -> m.getBody().contains("packet-1")).getBody());
        // Type 26 is a read receipt; its content is the id of the message that was read.
        assertEquals(26, receipt.getIntValue("type"));
        assertEquals("packet-1", receipt.getString("content"));
        assertEquals(0, receipt.getIntValue("fire"));

        ModuleIMManager.specialMessageService.sendMessageRevoke(ImWorld.bobId, "packet-2", true);
        JSONObject revoke = JSON.parseObject(ImWorld.await(ImWorld.bob.chats, 20,
                m -> m.getBody().contains("packet-2")).getBody());
        // Type 802 is a revoke, sent from Alice to Bob's id.
        assertEquals(802, revoke.getIntValue("type"));
        assertEquals(ImWorld.aliceId, revoke.getString("fromUserId"));
    }

    @Test
    public void textSentWhileDisconnectedIsReportedFailedAtOnce() throws Exception {
        // The pause lets the disconnect finish on both the real and the Robolectric clock before
        // sending.
        ModuleIMManager.connectService.disConnect();
        ImWorld.pause(1000);
        BlockingQueue<MMessage> built = new LinkedBlockingQueue<>();
        ModuleIMManager.messageService.sendSingleTextMessage("not now", false, bob(), built::add);
        String id = built.poll().getMessageId();
        // status 2 without waiting for the 20 s acknowledgement timeout
        ImWorld.await(events.status, 3, s -> s[0].equals(id) && s[1].equals("2"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyTextIsRefused() {
        // A text of only whitespace is refused with an exception before anything is sent.
        ModuleIMManager.messageService.sendSingleTextMessage(" ", false, bob(), m -> {
        });
    }

    @Test
    public void roomIsCreatedAndTheMemberWhoJoinsGetsItsMessages() throws Exception {
        BlockingQueue<Object> created = new LinkedBlockingQueue<>();
        // Bob is the only invited member; the callback puts either the room or an Integer error
        // code in the queue.
        ModuleIMManager.roomService.createRoom("Team", "our room", new ArrayList<>(Arrays.asList(ImWorld.bobId)),
                new IRoomActionCallback() {
                    @Override
                    public void onActionSuccess(MucRoom mucRoom) {
                        created.add(mucRoom);
                    }

                    @Override
                    public void onActionFail(int errorCode) {
                        created.add(errorCode);
                    }
                });
        // An error code here fails the test with a ClassCastException.
        MucRoom room = (MucRoom) ImWorld.await(created, 20);
        // getJid is only the local part; for example a jid of abc becomes abc@muc. followed by the
        // domain.
        String roomJid = room.getJid() + "@muc." + ImWorld.DOMAIN;
        // Each invitation is {room jid, room as JSON}.
        String[] invitation = ImWorld.await(ImWorld.bob.invitations, 20, i -> i[0].equals(roomJid));
        assertEquals("Team", JSON.parseObject(invitation[1], MucRoom.class).getName());
        ImWorld.bob.joinRoom(roomJid, "Bob");
        // Registers both phones as members of the room at the key server, which room content is
        // encrypted against.
        ImWorld.keyServer.setRoomMembers(room.getJid(), ImWorld.alicePhone, ImWorld.bobPhone);

        BlockingQueue<MMessage> built = new LinkedBlockingQueue<>();
        ModuleIMManager.messageService.sendRoomTextMessage("hello room", false, room.getJid(), "Alice", null, built::add);
        String id = built.poll().getMessageId();
        // Group chat ids are matched inside the body, and the sender shows as the room jid
        // followed by the nickname Alice joined under.
        Message atBob = ImWorld.await(ImWorld.bob.groupChats, 20, m -> m.getBody().contains(id));
        assertEquals(roomJid + "/Alice", atBob.getFrom().toString());
        assertEquals(ImWorld.aliceId, JSON.parseObject(atBob.getBody()).getString("fromUserId"));
        ImWorld.await(events.status, 25, s -> s[0].equals(id) && s[1].equals("1"));
    }

    @Test
    public void archiveReturnsWhatArrivedWhileDisconnected() throws Exception {
        ModuleIMManager.connectService.disConnect();
        // Cleared after the disconnect, so any leftover message cannot pass the emptiness check
        // below.
        events.single.clear();
        ImWorld.pause(1000);
        Set<String> sent = new HashSet<>();
        sent.add(ImWorld.bob.sendChat(ImWorld.aliceId, textFromBob("while you were away")));
        sent.add(ImWorld.bob.sendChat(ImWorld.aliceId, textFromBob("and again")));
        // Time for Bob's two messages to reach the server and its archive.
        ImWorld.pause(1500);
        assertTrue("nothing reaches a disconnected user", events.single.isEmpty());

        // Reconnecting fetches the archive; archived messages reach onMamMessage and not
        // onMessage.
        ImWorld.login();
        // The two ids may arrive in either order; each match removes one, and other archived
        // messages are skipped.
        while (!sent.isEmpty()) {
            MMessage archived = ImWorld.await(events.archived, 20, m -> sent.contains(m.getMessageId()));
            assertEquals(ImWorld.bobId, archived.getUserId());
            assertTrue(archived.isMamMessage());
            sent.remove(archived.getMessageId());
        }
    }

    /** Carol, a third user, logged in to the backend from her own app; returns her access token. */
    private static String carolAtTheBackend() throws Exception {
        ImWorld.backend.state().addUser(CAROL_PHONE, "Carol", ImWorld.DOMAIN);
        return ImWorld.backendLogin(CAROL_PHONE);
    }

    @Test
    public void friendRequestIsRecordedAtTheBackendAndSentToThePeerByTheApp() throws Exception {
        BlockingQueue<Object> added = new LinkedBlockingQueue<>();
        // All three outcomes share one queue, so agreed or failed makes the cast below fail.
        ModuleIMManager.friendService.addFriend(bob(), new IAddFriendCallback() {
            @Override
            public void onAddSuccess(MFriendMessage message) {
                added.add(message);
            }

            @Override
            public void onAgreeAddSuccess(MFriendMessage message) {
                added.add("agreed");
            }

            @Override
            public void onAddFail() {
                added.add("failed");
            }
        });
        MFriendMessage sent = (MFriendMessage) ImWorld.await(added, 20);
        // With Alice's own token, the backend's search for Bob's phone shows relationship 1 once
        // the request is recorded.
        JSONArray found = (JSONArray) ImWorld.backendCall(ImWorld.backend.state().tokenOf(ImWorld.alicePhone),
                "/nearby/user", "telephone", ImWorld.bobPhone);
        assertEquals("1", found.getJSONObject(0).getString("relationship"));

        // the first 503 to reach Bob is Alice's own, from her full JID, which his app keys it by
        Message atBob = ImWorld.await(ImWorld.bob.chats, 20,
                m -> JSON.parseObject(m.getBody()).getIntValue("type") == 503);
        // The resource nisc_voip is the one the app's connection uses.
        assertEquals(ImWorld.aliceId + "@" + ImWorld.DOMAIN + "/nisc_voip", atBob.getFrom().toString());
        assertEquals(sent.getMessageId(), atBob.getStanzaId());
        JSONObject body = JSON.parseObject(atBob.getBody());
        assertEquals(ImWorld.alicePhone, body.getString("telephone"));
        assertEquals("Alice", body.getString("fromUserName"));
        assertEquals(ImWorld.bobPhone, body.getString("friendTelephone"));
        assertEquals("Bob", body.getString("friendNickName"));
    }

    @Test
    public void memberRemovedByTheRoomOwnerIsToldByPush() throws Exception {
        String carol = carolAtTheBackend();
        // Carol makes a room whose member list, sent as a JSON array of user ids, holds only
        // Alice.
        JSONObject room = (JSONObject) ImWorld.backendCall(carol, "/room/add", "jid", "carolsroom",
                "name", "Carol's", "desc", "", "text", JSON.toJSONString(Arrays.asList(ImWorld.aliceId)));
        // Carol's removal reaches Alice as a backend push, which the app reports through
        // onSelfBeDeleted.
        ImWorld.backendCall(carol, "/room/member/delete", "roomId", room.getString("id"), "userId", ImWorld.aliceId);
        String[] removed = ImWorld.await(events.selfDeleted, 20, d -> d[0].equals("carolsroom"));
        // timeSend is in seconds, so it must be no earlier than the room's creation time.
        assertTrue(Long.parseLong(removed[1]) >= room.getLongValue("createTime"));
    }

    @Test
    public void wrongPasswordEndsInTheDisconnectedWithExceptionCallback() throws Exception {
        // Saved so the finally block can restore the real password for later tests.
        IMUserConfig saved = ModuleIMManager.imUserConfig;
        // Without this, the listener would reconnect at once after the failure.
        events.reconnect = false;
        try {
            ModuleIMManager.connectService.disConnect();
            ImWorld.pause(1000);
            // Cleared after the disconnect, so only errors from the new login attempt are seen.
            events.disconnectedWithException.clear();
            // Same user, but with the MD5 of a wrong password, the form in which the app sends
            // passwords.
            ModuleIMManager.initIMConfig(new IMUserConfig.Build().setLoginUser(saved.loginUser)
                    .setUserPassword(Md5Util.toMD5("not the password")).build(), null);
            ModuleIMManager.connectService.connect();
            Exception e = ImWorld.await(events.disconnectedWithException, 30);
            // The server rejects the login during SASL authentication, and that exception is what
            // the app reports.
            assertTrue(String.valueOf(e), e instanceof SASLErrorException);
            assertFalse(ModuleIMManager.isLogin);
        } finally {
            // The config is restored before reconnecting is turned back on, so the next login uses
            // the right password.
            ModuleIMManager.initIMConfig(saved, null);
            events.reconnect = true;
        }
    }
}
