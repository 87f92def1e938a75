/*
 * Logs a test user into the XMPP server through Smack and collects what reaches it in four
 * blocking queues that tests read: chat messages with a body, groupchat messages with a body,
 * delivery-receipt ids and room invitations. login registers every listener before connect and
 * login, so stanzas arriving right after authentication already land in the queues. sendChat and
 * joinRoom then act on the same connection, and room messages come back through the same listener
 * into groupChats.
 */
package com.galvenia.moduleim;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The other user of the tests, on another phone: a plain Smack client on the test server that
 * speaks the app's wire format (chat messages from its full JID with the JSON body, receipts on,
 * rooms at muc.domain) and keeps what reaches it.
 */
final class XmppPeer {
    final XMPPTCPConnection connection;
    /**
     * Every message with a body whose type is not groupchat, in arrival order. Smack's listener
     * threads add to it while the test thread reads, which LinkedBlockingQueue allows.
     */
    final BlockingQueue<Message> chats = new LinkedBlockingQueue<>();
    final BlockingQueue<Message> groupChats = new LinkedBlockingQueue<>();
    /**
     * Receipt ids of delivery receipts this peer receives. A receipt carries the stanza id of the
     * message it acknowledges, so for a message sent by sendChat it equals the returned id.
     */
    final BlockingQueue<String> receipts = new LinkedBlockingQueue<>();
    /** Invitations as {room JID, reason}. */
    final BlockingQueue<String[]> invitations = new LinkedBlockingQueue<>();

    private XmppPeer(XMPPTCPConnection connection) {
        this.connection = connection;
    }

    static XmppPeer login(String userId, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(ProsodyServer.configBuilder().build());
        XmppPeer peer = new XmppPeer(connection);
        connection.addAsyncStanzaListener(stanza -> {
            // The cast cannot fail because the filter passed with the listener only lets Message
            // stanzas through.
            Message message = (Message) stanza;
            // Bodiless messages, such as the receipts this peer gets, are dropped so the queues
            // hold only content.
            if (message.getBody() == null) {
                return;
            }
            if (message.getType() == Message.Type.groupchat) {
                peer.groupChats.add(message);
            } else {
                peer.chats.add(message);
            }
        }, stanza -> stanza instanceof Message);
        DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(connection);
        // The peer answers every receipt request on its own, so the app under test sees its
        // messages acknowledged.
        receipts.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        receipts.addReceiptReceivedListener((from, to, receiptId, receipt) -> peer.receipts.add(receiptId));
        MultiUserChatManager.getInstanceFor(connection).addInvitationListener(
                (conn, room, inviter, reason, password1, message, invitation) ->
                        peer.invitations.add(new String[]{room.getRoom().toString(), reason}));
        connection.connect();
        // The fixed resource keeps the peer's full JID the same in every test.
        connection.login(userId, password, Resourcepart.from("nisc_voip"));
        return peer;
    }

    /** Sends body to userId@domain with a receipt request; returns the message id. */
    String sendChat(String toUserId, JSONObject body) throws Exception {
        // A random UUID with its dashes removed, 32 hex characters. The caller's JSONObject is
        // changed in place: it gains this messageId, and the same value becomes the stanza id, so
        // the JSON id and any receipt id match.
        String id = UUID.randomUUID().toString().replace("-", "");
        body.put("messageId", id);
        // Addressed to the bare JID, so the server picks which of the recipient's resources gets
        // it.
        Message message = new Message(JidCreate.entityBareFrom(toUserId + "@" + ProsodyServer.DOMAIN), body.toJSONString());
        message.setType(Message.Type.chat);
        message.setStanzaId(id);
        // Without this request the receiving client would send no receipt for the message.
        DeliveryReceiptRequest.addTo(message);
        connection.sendStanza(message);
        return id;
    }

    /**
     * roomJid must be a complete bare JID such as room@service. Smack's join throws if the room
     * refuses the nick or does not answer.
     */
    MultiUserChat joinRoom(String roomJid, String nick) throws Exception {
        MultiUserChat room = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(roomJid));
        room.join(Resourcepart.from(nick));
        return room;
    }
}
