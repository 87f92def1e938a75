// The backend stand-in's pushes to users over XMPP (room changes, forced logout,
// system notices): the app takes them as one-to-one chat messages whose body is its JSON message
// with a numeric "type", sent from a full JID (Smack's chat2 drops anything else). The real backend
// injects them server-side; here a service account (by default MBaseMessage's push id 10005) logs
// in to the XMPP server with PLAIN over STARTTLS and sends them.
//   XmppPusher pusher = XmppPusher.connect(host, port, domain, "10005", password, trustManager);
//   pusher.push(userId, body);   // body: {"type":902,"content":...,...}; messageId/timeSend added
package standin.backend;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.net.InetAddress;
import java.util.UUID;

import javax.net.ssl.X509TrustManager;

public final class XmppPusher implements AutoCloseable {

    /** The sender id the app knows for server pushes (MBaseMessage.ID_MUC_ROOM). */
    public static final String SERVICE_ACCOUNT = "10005";

    private final XMPPTCPConnection connection;
    private final String domain;

    private XmppPusher(XMPPTCPConnection connection, String domain) {
        this.connection = connection;
        this.domain = domain;
    }

    /**
     * Logs account in (resource "backend") on the XMPP server at host:port for domain, trusting
     * the server certificate through trustManager. The account must exist on the server.
     */
    public static XmppPusher connect(String host, int port, String domain, String account, String password,
                                     X509TrustManager trustManager) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(domain)
                .setHostAddress(InetAddress.getByName(host))
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(trustManager)
                .setHostnameVerifier((hostname, session) -> true)
                .build());
        connection.connect();
        connection.login(account, password, Resourcepart.from("backend"));
        return new XmppPusher(connection, domain);
    }

    /**
     * Sends body to userId (on this domain) as a chat message; a missing messageId or timeSend is
     * filled in (32 hex digits; seconds). Returns the message id, which is also the stanza id. A
     * user who is offline gets it from offline storage and the archive.
     */
    public synchronized String push(String userId, JSONObject body) throws Exception {
        if (body.getString("messageId") == null) {
            body.put("messageId", UUID.randomUUID().toString().replace("-", ""));
        }
        if (!body.containsKey("timeSend")) {
            body.put("timeSend", (int) (System.currentTimeMillis() / 1000L));
        }
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setTo(JidCreate.entityBareFrom(userId + "@" + domain));
        message.setStanzaId(body.getString("messageId"));
        message.setBody(body.toJSONString());
        connection.sendStanza(message);
        return body.getString("messageId");
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
