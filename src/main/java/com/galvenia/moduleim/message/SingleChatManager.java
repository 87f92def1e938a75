/*
 * Handles one-to-one XMPP chat for the logged-in user. It sends encrypted JSON bodies, and it
 * turns incoming bodies into MMessage or MFriendMessage objects for the listeners held as static
 * fields on ModuleIMManager. init must run on the shared singleton before any send, because it
 * sets the connection, the Smack chat manager and the MessageAckManager that outgoing messages are
 * registered with. Incoming traffic comes through two paths: the chat listener, which can also
 * unwrap sent carbons itself, and the carbon-copy listener. Both decode the body's numeric type
 * and dispatch it to group, call, friend, chat or control callbacks. The single-chat sender also
 * stores a copy of the content encrypted to the user's own telephone, so the account's other
 * devices can decrypt what this device sent.
 */
package com.galvenia.moduleim.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.event.HandFreeMsgComingEvent;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.bean.MsgDestoryBean;
import com.galvenia.moduleim.utils.XmppStringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.carbons.CarbonCopyReceivedListener;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppStringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SingleChatManager {
    private static final String TAG = SingleChatManager.class.getSimpleName();
    /**
     * Connection given to init. canChat treats a null or unauthenticated connection as not ready,
     * and the chat listener compares carbon senders against this connection's user.
     */
    private XMPPTCPConnection xmppConnection;
    /**
     * Smack chat manager bound to the connection in init. getChat builds every outgoing Chat from
     * it, and canChat requires it to be non-null.
     */
    private ChatManager chatManager;
    /**
     * Tracks outgoing messages. The chat send and the nickname send both register with it before
     * calling send, and close shuts it down.
     */
    private MessageAckManager messageAckManager;
    /**
     * Lazily created singleton. It is volatile so that the double-checked creation in getInstanse
     * publishes a fully built object to other threads.
     */
    private static volatile SingleChatManager instanse;
    /**
     * Carbon manager of the connection, used once in init to enable carbons and register
     * carbonCopyReceivedListener.
     */
    private CarbonManager carbonManager;

    /**
     * Binds the singleton to a connection and must come before any send or receive. It registers
     * the chat listener, makes Smack answer every delivery-receipt request automatically, and adds
     * the receipt logger. It then enables message carbons, so copies of this account's traffic on
     * other devices reach carbonCopyReceivedListener. The ack manager is stored last.
     */
    public void init(XMPPTCPConnection xmppConnection, MessageAckManager messageAckManager) {
        this.xmppConnection = xmppConnection;
        chatManager = ChatManager.getInstanceFor(xmppConnection);
        chatManager.addIncomingListener(messageListener);
        DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(xmppConnection);
        dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        dm.addReceiptReceivedListener(receiptReceivedListener);

        carbonManager = CarbonManager.getInstanceFor(xmppConnection);
        try {
            // A failure here is only printed. init still completes, and the carbon listener below
            // is registered even when the server refused carbons.
            carbonManager.enableCarbons();
            carbonManager.sendCarbonsEnabled(true);
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        carbonManager.addCarbonCopyReceivedListener(carbonCopyReceivedListener);

        this.messageAckManager = messageAckManager;

    }

    /**
     * Returns the one shared instance, creating it on the first call. The method is synchronized
     * and also locks the class around a second null check, so concurrent first calls still create
     * a single object. The instance has no connection until init is called on it.
     */
    public static synchronized SingleChatManager getInstanse() {
        if (instanse == null) {
            synchronized (SingleChatManager.class) {
                if (instanse == null) {
                    instanse = new SingleChatManager();
                }
            }
        }
        return instanse;
    }

    /**
     * Private, so getInstanse is the only way to obtain an instance.
     */
    private SingleChatManager() {
    }

    /**
     * Entry point for every one-to-one message that the chat manager delivers. It recovers the
     * real sender and recipient, unwrapping a sent carbon when there is one, and drops anything
     * that does not involve the logged-in user. It then parses the JSON body into MMessage, fills
     * userId and fromUserId relative to this account, and dispatches on the message type.
     * needDecrptMyContent marks messages this account sent from another device to someone else;
     * these are decrypted from myOwnContent and delivered as sync messages.
     */
    private IncomingChatMessageListener messageListener = new IncomingChatMessageListener() {
        @Override
        public void newIncomingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {
            Applog.systemOut(TAG + "------收到单聊消息-- " + message);
            Applog.infoTest(TAG + "------收到单聊消息-- " + message);
            // A message without a stanza id borrows the messageId field of its JSON body, so later
            // steps that read getStanzaId still get an id. A null body parses to null here and
            // leaves the id unset.
            if (TextUtils.isEmpty(message.getStanzaId())) {
                JSONObject jsonObject = JSONObject.parseObject(message.getBody());
                if (jsonObject != null) {
                    message.setStanzaId(jsonObject.getString("messageId"));

                }
            }
            Message carbonMsg = null;
            // A sent carbon (XEP-0280) wraps a copy of a message this account sent from elsewhere.
            // Its outer from and to describe the account, not the conversation.
            ExtensionElement sentExtension = message.getExtension("sent", "urn:xmpp:carbons:2");
            if (sentExtension != null) {
                // Only wrappers whose sender is this account's own bare JID are unwrapped. Any
                // other sent carbon, or one with no sender, stops processing here.
                if (message.getFrom() == null || !message.getFrom().asBareJid().equals(xmppConnection.getUser().asBareJid())) {
                    return;
                }
                //如果确实是的话，那么解析Carbon消息，主要是为了获取from和to的属性
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // The wrapper is rendered to text and parsed as XML. XPath pulls out the inner
                // forwarded message, which is serialized again and parsed as a Smack stanza, so
                // carbonMsg gets the real from and to.
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(message.toString().getBytes());
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(bais);
                    XPath xpath = XPathFactory.newInstance().newXPath();
                    Node forwarded_message = (Node) xpath.evaluate("/message/sent/forwarded/message", doc, XPathConstants.NODE);
                    String forwardeed_message_str = nodeToString(forwarded_message);
                    carbonMsg = PacketParserUtils.parseStanza(forwardeed_message_str);
                    if (message.getFrom().equals(message.getTo())) {
                        return;
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XPathExpressionException e) {
                    e.printStackTrace();
                } catch (TransformerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Plain messages, and sent carbons that could not be unwrapped, are processed as
            // received.
            if (carbonMsg == null) {
                carbonMsg = message;
            }
            // From here on, routing uses carbonMsg's addresses, while the wrapper is only compared
            // against it in the body check.
            String msgfrom = carbonMsg.getFrom().toString();
            String msgto = carbonMsg.getTo().toString();
            Applog.systemOut( TAG + "------收到单聊消息--msgfrom--- " + msgfrom + "----to--- " + msgto);
            Applog.infoTest( TAG + "------收到单聊消息--msgfrom--- " + msgfrom + "----to--- " + msgto);
            // Both ends must be non-empty and pass XmppStringUtil.isJID before any routing.
            if (TextUtils.isEmpty(msgfrom) || TextUtils.isEmpty(msgto)) {
                return;
            }
            if (!XmppStringUtil.isJID(msgfrom) || !XmppStringUtil.isJID(msgto)) {
                return;
            }
            // A body-less message that came out of an unwrapped carbon is treated only as a
            // possible group invitation synced from another device. Every such message returns
            // here, whether or not an invite was found.
            if (carbonMsg.getBody() == null && !message.equals(carbonMsg)) {
                MucRoom mucRoom;
                // The invite's reason text carries the room as MucRoom JSON. A missing MUC user
                // extension, invite, reason or parsable room ends processing silently.
                if (carbonMsg.getExtension("x", "http://jabber.org/protocol/muc#user") != null) {
                    MUCUser mucUser = MUCUser.from(carbonMsg);
                    if (mucUser == null) return;
                    if (mucUser.getInvite() == null) return;
                    String reason = mucUser.getInvite().getReason();
                    if (reason == null) return;
                    Applog.systemOut( "-----PC同步来的，被邀请入群------");
                    mucRoom = JSON.parseObject(reason, MucRoom.class);
                    if (mucRoom == null) return;
                    Applog.systemOut( "-----群组名称:" + mucRoom.getName() + "被邀请的群组ID：" + mucRoom.getJid());
                    Applog.info("-----群组名称:" + mucRoom.getName() + "被邀请的群组ID：" + mucRoom.getJid());
                    // The room listener learns of the room first. The join then runs on the cached
                    // thread pool instead of on this listener's thread.
                    if (ModuleIMManager.roomListener != null)
                        ModuleIMManager.roomListener.onRoomAdded(carbonMsg.getStanzaId(), mucRoom);
                    CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // timeSend is in seconds. Multiplying by 1000L yields milliseconds in
                            // long arithmetic, so 3000000 becomes 3000000000 with no int overflow.
                            RoomChatManager.getInstanse().joinRoom(mucRoom.getJid(), new Date(mucRoom.getTimeSend() * 1000L));
                        }
                    });
                }
                return;
            }
            // Messages whose sender localpart and recipient localpart both differ from the
            // logged-in user id are ignored.
            if (!XmppStringUtils.parseLocalpart(msgfrom).equals(ModuleIMManager.imUserConfig.loginUser.getUserId())
                    && !XmppStringUtils.parseLocalpart(msgto).equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                return;
            }
            // A delayed-delivery extension (XEP-0203) marks messages the server stored while the
            // client was away. Group call signals, the wipe command (951) and the wake-up message
            // (1000) are skipped when it is set.
            boolean isOffLine = carbonMsg.getExtension("delay", "urn:xmpp:delay") != null;
            // The body is the app's JSON. Its messageId is used when present, and the stanza id is
            // only a fallback.
            MMessage mMessage = JSON.parseObject(carbonMsg.getBody(), MMessage.class);
            if (TextUtils.isEmpty(mMessage.getMessageId())) {
                mMessage.setMessageId(carbonMsg.getStanzaId());
            }
            boolean needDecrptMyContent = false;
            String userId = ModuleIMManager.imUserConfig.loginUser.getUserId();
            // The sender is this same account on this domain, so the message came from another of
            // the user's devices. Example: from me@d to bob@d sets userId bob, fromUserId me and
            // needDecrptMyContent. From me@d to me@d (file helper) sets both ids to me and leaves
            // the flag false.
            if (XmppStringUtils.parseLocalpart(msgfrom).equals(userId) && XmppStringUtils.parseDomain(msgfrom)
                    .equals(ModuleIMManager.imUserConfig.loginUser.getDomain())) {
                //自己发的消息,这种情况是多端登录会收到别的地方发送的消息
                //其他端发送有两种情况，其他端向别人发，和文件助手发。
                if (!XmppStringUtils.parseLocalpart(msgto).equals(XmppStringUtils.parseLocalpart(msgfrom))) {
                    //其他端发送，向别人发的
                    needDecrptMyContent = true;

                    // The conversation is keyed by the peer, so userId is the recipient while
                    // fromUserId stays this account.
                    mMessage.setUserId(XmppStringUtils.parseLocalpart(msgto));
                    mMessage.setFromUserId(userId);
                } else {
                    Applog.systemOut( "-----------文件传输助手------");
                    //其他端发送，向文件助手发的
                    mMessage.setUserId(userId);
                    mMessage.setFromUserId(userId);
                }
            } else {
                //发给自己的消息
                mMessage.setUserId(XmppStringUtils.parseLocalpart(msgfrom));
                // For messages from someone else, the conversation id and the sender are both the
                // peer's localpart.
                mMessage.setFromUserId(mMessage.getUserId());
            }
            //ibc
            mMessage.setIbcDomain(XmppStringUtils.parseDomain(msgfrom));
            Applog.systemOut( "----单聊消息--mMessage----- " + mMessage);
            Applog.infoTest( "----单聊消息--mMessage----- " + mMessage);
            // Codes 901 to 907 report group changes to the room listeners. Each callback is
            // skipped when its listener is null, and 905 is also skipped when
            // ChannelUtil.enableAtAll is set.
            if (mMessage.getType() == 901) {
                //group member changed nick name
                if (ModuleIMManager.roomMessageReceiveListener != null)
                    ModuleIMManager.roomMessageReceiveListener.onMessageRoomMemberChangeName(mMessage);
            } else if (mMessage.getType() == 902) {
                //group changed name
                if (ModuleIMManager.roomMessageReceiveListener != null)
                    ModuleIMManager.roomMessageReceiveListener.onMessageRoomChangeName(mMessage);
            } else if (mMessage.getType() == 905) {
                //broadcast group notice
                if (ModuleIMManager.roomMessageReceiveListener != null && !ChannelUtil.enableAtAll)
                    ModuleIMManager.roomMessageReceiveListener.onMessageRoomChangeNotice(mMessage);
            } else if (mMessage.getType() == 903) {
                //group be dissolved
                if (ModuleIMManager.roomListener != null)
                    ModuleIMManager.roomListener.onRoomDelete(mMessage.getObjectId());
            } else if (mMessage.getType() == 904) {
                // 904 splits on the removed member. If it is the logged-in user, the room listener
                // drops the room with the send time; otherwise the member update goes to the room
                // message listener.
                if (mMessage.getToUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                    //members of group be deleted,broadcast to me
                    if (ModuleIMManager.roomListener != null)
                        ModuleIMManager.roomListener.onSelfBeDeleted(mMessage.getObjectId(),mMessage.getTimeSend());
                } else {
                    if (ModuleIMManager.roomMessageReceiveListener != null)
                        ModuleIMManager.roomMessageReceiveListener.onMessageRoomMemberDelete(mMessage);
                }
            } else if (mMessage.getType() == 907) {
                //members of group add,
                if (ModuleIMManager.roomMessageReceiveListener != null)
                    ModuleIMManager.roomMessageReceiveListener.onMessageRoomMemberAdd(carbonMsg.getStanzaId(), mMessage,isOffLine);
            } else if (mMessage.getType() >= 930 && mMessage.getType() <= 934) {
                //rtc group call
                if (ModuleIMManager.multiCallMessageReceiverListener != null && ChannelUtil.action_multiCall) {
                    // Group call signals act only when live. A delayed copy is dropped, and
                    // nothing happens when the multi-call flag or the listener is off.
                    if (isOffLine) return;
                    // The codes 930 to 934 map in order to bean types 100 to 104; for example, 931
                    // becomes 101. 930 also records the call in multiCallInfos by room id and 933
                    // removes it, both while holding the shared map's lock.
                    MultiCallBean multiCallBean = JSON.parseObject(mMessage.getContent(), MultiCallBean.class);
                    if (mMessage.getType() == 931) {
                        multiCallBean.setType(101);
                    } else if (mMessage.getType() == 932) {
                        multiCallBean.setType(102);
                    } else if (mMessage.getType() == 934) {
                        multiCallBean.setType(104);
                    } else if (mMessage.getType() == 930) {
                        multiCallBean.setType(100);
                        synchronized (ModuleIMManager.multiCallInfos) {
                            ModuleIMManager.multiCallInfos.put(multiCallBean.getRoomId(), multiCallBean);
                        }
                    } else if (mMessage.getType() == 933) {
                        multiCallBean.setType(103);
                        synchronized (ModuleIMManager.multiCallInfos) {
                            ModuleIMManager.multiCallInfos.remove(multiCallBean.getRoomId());
                        }
                    }
                    // Every mapped signal, including 930 and 933 after the map update, reaches
                    // onReceiver along with the original MMessage.
                    ModuleIMManager.multiCallMessageReceiverListener.onReceiver(multiCallBean, mMessage);
                }
            } else if (mMessage.getType() == 919) {
                //update organization org version
                String content = mMessage.getContent();
                if (!TextUtils.isEmpty(content)) {
                    // The content is an integer version number. Empty content is ignored, and a
                    // non-numeric value throws NumberFormatException out of this listener.
                    int organizationversion = Integer.valueOf(content);
                    if (ModuleIMManager.specialMessageReceiverListener != null)
                        ModuleIMManager.specialMessageReceiverListener.onMessageNeedUpdateOrganization(organizationversion);
                }
            } else if (mMessage.getType() >= 1 && mMessage.getType() <= 15) {
                //singlechat message
                if (mMessage.getType() == 2 || mMessage.getType() == 6)
                    mMessage.setThumburl(EngineUtils.getInstance().decryptP7Cms(mMessage.getThumburl()));
                // For types 2 and 6, the thumbnail URL was encrypted separately by the sender and
                // has been decrypted just above. Content comes from myOwnContent when this account
                // sent the message from another device. The content field is encrypted for the
                // recipient, and only myOwnContent was encrypted to the user's own telephone in
                // sendSingleChatMessage.
                String content = mMessage.getContent();
                if (needDecrptMyContent) {
                    content = mMessage.getMyOwnContent();
                }
                // decryptCms uses the login telephone as identity. A non-empty result replaces the
                // content and sets isDecrypted to 0; an empty result keeps the raw text and sets
                // isDecrypted to 1.
                String decrypted = EngineUtils.getInstance().decryptCms(ModuleIMManager.imUserConfig.loginUser.getTelephone(), content);
                if (!TextUtils.isEmpty(decrypted)) {
                    mMessage.setContent(decrypted);
                    mMessage.setIsDecrypted(0);
                } else {
                    mMessage.setContent(content);
                    mMessage.setIsDecrypted(1);
                }
                // Messages synced from another device are marked as sync messages and later go to
                // onSyncMessage instead of onMessage.
                if (needDecrptMyContent) {
                    mMessage.setSyncMessage(true);

                }
                Applog.print(TAG + " needDecrptMyContent:" + needDecrptMyContent);
                if (ModuleIMManager.singleMessageReceiveListener != null) {
                    if (!needDecrptMyContent)
                        ModuleIMManager.singleMessageReceiveListener.onMessage(mMessage);
                    else {
                        ModuleIMManager.singleMessageReceiveListener.onSyncMessage(mMessage);
                    }
                }
            } else if (mMessage.getType() >= 500 && mMessage.getType() <= 508) {
                //friend related message
                MFriendMessage mFriendMessage = JSON.parseObject(carbonMsg.getBody(), MFriendMessage.class);
                // The full body is parsed again as MFriendMessage. Id, conversation user and
                // domain are then copied from the resolved mMessage, so they reflect this
                // account's side.
                mFriendMessage.setMessageId(mMessage.getMessageId());
                mFriendMessage.setUserId(mMessage.getUserId());
                mFriendMessage.setIbcDomain(mMessage.getIbcDomain());
                if (ModuleIMManager.friendMessageListener != null) {
                    if (!needDecrptMyContent)
                        ModuleIMManager.friendMessageListener.onFriendMessage(mFriendMessage);
                    else {
                        // A sync from another device copies the friend's nickname and telephone
                        // into the sender fields before onSyncFriendMessage.
                        mFriendMessage.setFromUserName(mFriendMessage.getFriendNickName());
                        mFriendMessage.setTelephone(mFriendMessage.getFriendTelephone());
                        ModuleIMManager.friendMessageListener.onSyncFriendMessage(mFriendMessage);
                    }
                }
            } else if (mMessage.getType() == 26) {
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageReaded(mMessage);
            } else if (mMessage.getType() == 909) {
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageNeedUploadLogs();
            } else if (mMessage.getType() == 802) {
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageRevoke(mMessage, true);
            } else if (mMessage.getType() == 910) {
                // Type 910 content is a MsgDestoryBean with a start time and an end time, and an
                // end time of 0 is replaced by 60. For example, endTime 0 passes 60 to
                // onMessageNeedDeleteMessages, while endTime 30 passes 30.
                MsgDestoryBean destoryBean = JSON.parseObject(mMessage.getContent(), MsgDestoryBean.class);
                int time = destoryBean.getEndTime();
                if (time == 0) time += 60;
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageNeedDeleteMessages(mMessage, destoryBean.getStatrTime(), time);
            } else if (mMessage.getType() == 951) {//数据清除指令
                // A delayed 951 command is ignored; only a live one reaches onMessageDelete.
                if (isOffLine) return;
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageDelete();
            } else if (mMessage.getType() == 911) {//帐号停用
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageUserDisable();
            } else if (mMessage.getType() == 510) {//好友改昵称
                if (ModuleIMManager.friendMessageListener != null) {
                    // 510 is the nickname change built by sendModifyFriendNichNameMessage.
                    // toUserId holds the friend whose nickname changed and toUserName holds the
                    // new name; here they land in userId and content.
                    MFriendMessage mFriendMessage = JSON.parseObject(carbonMsg.getBody(), MFriendMessage.class);
                    mFriendMessage.setMessageId(mMessage.getMessageId());
                    mFriendMessage.setUserId(mMessage.getToUserId());
                    mFriendMessage.setIbcDomain(mMessage.getIbcDomain());
                    mFriendMessage.setContent(mMessage.getToUserName());
                    ModuleIMManager.friendMessageListener.onSyncFriendNickNameMessage(mFriendMessage);
                }
            } else if (mMessage.getType() == 1000) {//免摇，唤醒消息
                Applog.systemOut(TAG + "  handfree msg coming ,isoffline:" + isOffLine);
                // Type 1000 posts a HandFreeMsgComingEvent only for live messages; a delayed copy
                // is dropped after logging.
                if (isOffLine) return;//离线消息不受理
                HandFreeMsgComingEvent.post(new HandFreeMsgComingEvent());
            } else if (mMessage.getType() == 1001) {
                //通话消息
                Applog.systemOut(TAG + "  call message:" + mMessage);
                // Type 1001 goes to onMessage like ordinary chat, but its content is passed on as
                // parsed, without decryption.
                if (ModuleIMManager.singleMessageReceiveListener != null) {
                    ModuleIMManager.singleMessageReceiveListener.onMessage(mMessage);
                }
            }
        }
    };

    /**
     * Serializes a DOM node to XML text without an XML declaration, so the forwarded message can
     * be handed to PacketParserUtils as a bare stanza.
     */
    private static String nodeToString(Node node) throws TransformerException {
        StringWriter sw = new StringWriter();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(node), new StreamResult(sw));
        return sw.toString();
    }

    /**
     * Logs each delivery receipt with its stanza and the current time. No message state is updated
     * here.
     */
    private ReceiptReceivedListener receiptReceivedListener = new ReceiptReceivedListener() {
        @Override
        public void onReceiptReceived(Jid jid, Jid jid1, String s, Stanza stanza) {
            Applog.systemOut("Received:" + new Date().toString() + " - drm:" + stanza.toXML());
        }
    };

    /**
     * Sending needs an authenticated connection, a chat manager from init and
     * ModuleIMManager.isLogin. Each send method checks this before queuing any work.
     */
    public boolean canChat() {
        return xmppConnection != null && xmppConnection.isAuthenticated() && chatManager != null && ModuleIMManager.isLogin;
    }

    /**
     * Combines localpart and domain into the bare JID localpart@domain and returns the chat
     * manager's Chat for it. A stringprep failure is only printed.
     */
    private Chat getChat(String localpart, String domain) {
        EntityBareJid entityBareJid = null;
        Applog.systemOut("------getChat----- " + localpart + " " + domain);
        try {
            entityBareJid = JidCreate.entityBareFrom(Localpart.from(localpart), Domainpart.fromOrNull(domain));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        //与对方的jid创建一个聊天
        Chat chat = chatManager.chatWith(entityBareJid);
        return chat;
    }

    /**
     * Sends a friend message, as a normal-type stanza with the body as plain JSON, to the user
     * named by userId and ibcDomain on a pool thread. Unlike chat sends, it asks for no receipt,
     * is not registered with the ack manager and reports no failure status. When canChat is false,
     * nothing happens.
     */
    public void sendNewFriendMessage(final MFriendMessage newFriendMessage) {
        if (canChat()) {
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Chat mChat = getChat(newFriendMessage.getUserId(), newFriendMessage.getIbcDomain());
                    Message message = new Message();
                    message.setType(Message.Type.normal);
                    // The stanza id is the friend message id, so the id on the wire matches the
                    // body's messageId field.
                    message.setStanzaId(newFriendMessage.getMessageId());
                    message.setBody(JSON.toJSONString(newFriendMessage));
                    try {
                        mChat.send(message);
                        Applog.systemOut("------message---  " + message);
                    } catch (SmackException.NotConnectedException | InterruptedException e) {
                        e.printStackTrace();
                        LogFinalUtils.logForException(e);
                    }
                }
            });
        }
    }

    /**
     * Tells the user's other devices about a friend's new nickname. It builds a type-510 MMessage
     * with the friend id in toUserId and the new name in toUserName, and sends it to this
     * account's own JID. The receiving listeners turn it back into onSyncFriendNickNameMessage.
     */
    public void sendModifyFriendNichNameMessage(final MFriendMessage newFriendMessage) {
        if (canChat()) {
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Applog.info("------sendModifyFriendNichNameMessage---开始--");
                    MMessage mMessage = new MMessage();
                    mMessage.setType(510);
                    mMessage.setToUserId(newFriendMessage.getUserId());
                    mMessage.setToUserName(newFriendMessage.getContent());
                    mMessage.setTimeSend(DateUtil.sk_time_current_time());
                    mMessage.setUserId(ModuleIMManager.imUserConfig.loginUser.getUserId());
                    Chat mChat = getChat(ModuleIMManager.imUserConfig.loginUser.getUserId(), ModuleIMManager.imUserConfig.loginUser.getDomain());
                    Message message = new Message();
                    message.setType(Message.Type.chat);
                    // The stanza id is taken from mMessage and then copied back. This way the id
                    // registered with the ack manager and the one on the wire are the same.
                    message.setStanzaId(mMessage.getMessageId());
                    mMessage.setMessageId(message.getStanzaId());

                    message.setBody(mMessage.toJsonString());
                    try {
                        // The message is registered with the ack manager before it is sent. On a
                        // send failure, messageStatusListener receives it with false and 2.
                        messageAckManager.addSendingMessage(false, mMessage);
                        mChat.send(message);
                        Applog.info("------sendModifyFriendNichNameMessage---结束--");
                    } catch (SmackException.NotConnectedException | InterruptedException e) {
                        LogFinalUtils.logForException(e);
                        Applog.info("------sendModifyFriendNichNameMessage---- " + e.getMessage());
                        if (ModuleIMManager.messageStatusListener != null)
                            ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, false, 2);
                    }
                }
            });
        }
    }

    /**
     * Encrypts and sends one chat message on a pool thread. Types 1 to 15 with non-empty content
     * are encrypted for the recipient, plus an own-key copy when the peer is not the user; other
     * types travel as plain JSON. A closed chat state, an encryption error or a send error reports
     * the message through messageStatusListener with false and 2.
     */
    public void sendSingleChatMessage(final MMessage mMessage) {
        if (canChat()) {
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                public void run() {
                    Applog.systemOut("------sendSingleChatMessage---开始--");
                    Applog.info("------sendSingleChatMessage---开始--");
                    // Clears the local thumbnail file path from the object before it is encrypted
                    // and serialized.
                    mMessage.setThumburlFilePath(null);
                    Chat mChat = getChat(mMessage.getUserId(), mMessage.getIbcDomain());
                    Message message = new Message();
                    message.setType(Message.Type.chat);
                    if (mMessage.getType() >= 1 && mMessage.getType() <= 15) {
                        // isEncrypt stays false until content encryption succeeds, so empty
                        // content leaves it false.
                        mMessage.setIsEncrypt(false);
                        if (!TextUtils.isEmpty(mMessage.getContent())) {
                            try {

                                // For types 2 and 6, the thumbnail URL is encrypted for both the
                                // recipient key and the sender's telephone, joined as
                                // toUserKey;telephone. For example, keys K and T give K;T.
                                if (mMessage.getType() == 2 || mMessage.getType() == 6) {
                                    String myOwnId = ModuleIMManager.imUserConfig.loginUser.getTelephone();
                                    String toUserKey = mMessage.getToUserKey();
                                    String myAndAnotherKey = toUserKey + ";" + myOwnId;
                                    // ibcVersion must be numeric. A parseInt failure is caught
                                    // below and reported as a send failure.
                                    String encryptContent = EngineUtils.getInstance().cryptCMSCrossP7EX3(mMessage.getIbcDomain(), Integer.parseInt(mMessage.getIbcVersion()), myOwnId, myAndAnotherKey, mMessage.getThumburl());
                                    mMessage.setThumburl(encryptContent);
                                }
                                String contentString = mMessage.getContent();
                                String content;
                                // Recipients on another domain use cross-domain encryption with
                                // that domain and key version. Same-domain recipients use cryptCms
                                // with the sender's telephone and the recipient key.
                                if (!mMessage.getIbcDomain().equals(ModuleIMManager.imUserConfig.loginUser.getDomain())) {
                                    content = EngineUtils.getInstance().cryptCMSCrossDomain(mMessage.getIbcDomain(), Integer.parseInt(mMessage.getIbcVersion()), mMessage.getToUserKey(), contentString);
                                } else {
                                    content = EngineUtils.getInstance().cryptCms(ModuleIMManager.imUserConfig.loginUser.getTelephone(),
                                            mMessage.getToUserKey(), contentString);
                                }
                                mMessage.setContent(content);
                                mMessage.setIsEncrypt(true);

                                // When the peer is not the user (not the file helper), the plain
                                // text is also encrypted to the user's own telephone as
                                // myOwnContent. The account's other devices decrypt this copy when
                                // the message reaches them as a sent carbon.
                                if (!mMessage.getFromUserId().equals(mMessage.getUserId())) {
                                    String myOwnContent = EngineUtils.getInstance().cryptCms(ModuleIMManager.imUserConfig.loginUser.getTelephone(),
                                            ModuleIMManager.imUserConfig.loginUser.getTelephone(), contentString);
                                    mMessage.setMyOwnContent(myOwnContent);
                                }

                            } catch (Exception e) {
                                // Any encryption failure ends the send here, before the message is
                                // registered or sent.
                                LogFinalUtils.logForException(e);
                                Applog.systemOut("------sendSingleChatMessage1---- " + e.getMessage());
                                Applog.info("------sendSingleChatMessage1---- " + e.getMessage());
                                if (ModuleIMManager.messageStatusListener != null)
                                    ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, false, 2);
                                return;
                            }
                        }
                    }
                    Applog.systemOut(TAG + " getMessageId:" + mMessage.getMessageId() + " mMessage.toJsonString:" + mMessage.toJsonString());
                    Applog.infoTest(TAG + " getMessageId:" + mMessage.getMessageId() + " mMessage.toJsonString:" + mMessage.toJsonString());
                    // Body and stanza id are set only after encryption, so the JSON carries the
                    // encrypted content and the stanza id equals messageId.
                    message.setBody(mMessage.toJsonString());
                    message.setStanzaId(mMessage.getMessageId());
                    try {
                        // Requests a delivery receipt, registers with the ack manager, then sends,
                        // in that order, so the message is already tracked when an acknowledgment
                        // can arrive.
                        DeliveryReceiptRequest.addTo(message);
                        messageAckManager.addSendingMessage(false, mMessage);
                        mChat.send(message);
                        Applog.systemOut("------sendSingleChatMessage---结束--");
                        Applog.info("------sendSingleChatMessage---结束--");
                    } catch (SmackException.NotConnectedException | InterruptedException e) {
                        LogFinalUtils.logForException(e);
                        Applog.systemOut("------sendSingleChatMessage2---- " + e.getMessage());
                        Applog.info("------sendSingleChatMessage2---- " + e.getMessage());
                        if (ModuleIMManager.messageStatusListener != null)
                            ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, false, 2);
                    }
                }
            });
        } else {
            // When chat is not ready, failure is reported at once on the caller's thread, or only
            // logged if no status listener is set.
            Applog.systemOut("------sendSingleChatMessage--not-canchat--");
            Applog.info("------sendSingleChatMessage--not-canchat--");
            if (ModuleIMManager.messageStatusListener != null)
                ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, false, 2);
            else {
                Applog.systemOut("-------ModuleIMManager.messageStatusListener--null--");
                Applog.info("-------ModuleIMManager.messageStatusListener--null--");
            }
        }
    }

    /**
     * Receives carbon copies from CarbonManager in both directions; message is the forwarded copy
     * and message1 is the wrapper. Every result is marked as a sync message, and isMySend, which
     * says whether this account sent it from another device, picks the peer id and the ciphertext
     * to decrypt. Dispatch mirrors the chat listener, with some differences: chat and friend
     * messages always go to the sync callbacks, read receipts use onSyncMessageReaded, and delayed
     * group call signals are not filtered. Types 951, 1000 and 1001 are not handled here.
     */
    private CarbonCopyReceivedListener carbonCopyReceivedListener = new CarbonCopyReceivedListener() {
        @Override
        public void onCarbonCopyReceived(CarbonExtension.Direction direction, Message message, Message message1) {
            Applog.systemOut("------收到消息--carbonCopyReceivedListener-- " + message);
            Applog.systemOut(TAG + "------收到单聊同步消息--message " + message);
            Applog.infoTest(TAG + "------收到单聊同步消息--message " + message);
            // Uses the same stanza-id fallback as the chat listener, taking messageId from the
            // JSON body.
            if (TextUtils.isEmpty(message.getStanzaId())) {
                JSONObject jsonObject = JSONObject.parseObject(message.getBody());
                if (jsonObject != null) {
                    message.setStanzaId(jsonObject.getString("messageId"));

                }
            }
            // The copy is already unwrapped, so its from and to are the real ends of the
            // conversation.
            Message carbonMsg = message;
            message.getExtension("sent", "urn:xmpp:carbons:2");
            String msgfrom = carbonMsg.getFrom().toString();
            String msgto = carbonMsg.getTo().toString();
            Applog.systemOut( "--单聊同步--msgfrom--- " + msgfrom + "----to--- " + msgto);
            if (TextUtils.isEmpty(msgfrom) || TextUtils.isEmpty(msgto)) {
                return;
            }
            if (!XmppStringUtil.isJID(msgfrom) || !XmppStringUtil.isJID(msgto)) {
                return;
            }
            // A body-less copy is only inspected for a group invite synced from another device,
            // and processing returns either way.
            if (carbonMsg.getBody() == null) {
                if (carbonMsg.getExtension("x", "http://jabber.org/protocol/muc#user") != null) {
                    MUCUser mucUser = MUCUser.from(carbonMsg);
                    if (mucUser == null) return;
                    if (mucUser.getInvite() == null) return;
                    String reason = mucUser.getInvite().getReason();
                    if (reason == null) return;
                    Applog.systemOut( "-----PC同步来的，被邀请入群------");
                    MucRoom mucRoom = JSON.parseObject(reason, MucRoom.class);
                    if (mucRoom == null) return;
                    Applog.systemOut( "-----群组名称:" + mucRoom.getName() + "被邀请的群组ID：" + mucRoom.getJid());
                    Applog.info("-----群组名称:" + mucRoom.getName() + "被邀请的群组ID：" + mucRoom.getJid());
                    if (ModuleIMManager.roomListener != null)
                        ModuleIMManager.roomListener.onRoomAdded(carbonMsg.getStanzaId(), mucRoom);
                    CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            RoomChatManager.getInstanse().joinRoom(mucRoom.getJid(), new Date(mucRoom.getTimeSend() * 1000L));
                        }
                    });
                }

                return;
            }
            if (!XmppStringUtils.parseLocalpart(msgfrom).equals(ModuleIMManager.imUserConfig.loginUser.getUserId())
                    && !XmppStringUtils.parseLocalpart(msgto).equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                return;
            }
            // The delay mark is read from the forwarded copy. In this listener only type 907
            // receives it.
            boolean isOffLine = carbonMsg.getExtension("delay", "urn:xmpp:delay") != null;
            MMessage mMessage = JSON.parseObject(carbonMsg.getBody(), MMessage.class);
            if (TextUtils.isEmpty(mMessage.getMessageId())) {
                mMessage.setMessageId(carbonMsg.getStanzaId());
            }
            String userId = ModuleIMManager.imUserConfig.loginUser.getUserId();
            // Example: from me@d/x to bob@d gives isMySend true, userId bob and fromUserId me.
            // From bob@d to me@d gives isMySend false, with both ids set to bob.
            boolean isMySend = false;
            if (XmppStringUtils.parseLocalpart(msgfrom).equals(userId) && XmppStringUtils.parseDomain(msgfrom)
                    .equals(ModuleIMManager.imUserConfig.loginUser.getDomain())) {
                //自己发的消息,这种情况是多端登录会收到别的地方发送的消息
                isMySend = true;
            }
            mMessage.setSyncMySend(isMySend);
            mMessage.setSyncMessage(true);
            mMessage.setUserId(isMySend ? XmppStringUtils.parseLocalpart(msgto) : XmppStringUtils.parseLocalpart(msgfrom));
            mMessage.setFromUserId(XmppStringUtils.parseLocalpart(msgfrom));

            //ibc
            mMessage.setIbcDomain(XmppStringUtils.parseDomain(msgfrom));
            Applog.systemOut("----同步消息--mMessage----- " + mMessage);
            if (mMessage.getType() == 901) {//群成员昵称修改
                if (ModuleIMManager.roomMessageReceiveListener != null)
                    ModuleIMManager.roomMessageReceiveListener.onMessageRoomMemberChangeName(mMessage);
            } else if (mMessage.getType() == 902) {//群组昵称修改
                if (ModuleIMManager.roomMessageReceiveListener != null)
                    ModuleIMManager.roomMessageReceiveListener.onMessageRoomChangeName(mMessage);
            } else if (mMessage.getType() == 905) {//群公告
                if (ModuleIMManager.roomMessageReceiveListener != null && !ChannelUtil.enableAtAll)
                    ModuleIMManager.roomMessageReceiveListener.onMessageRoomChangeNotice(mMessage);
            } else if (mMessage.getType() == 903) {//群被解散
                if (ModuleIMManager.roomListener != null)
                    ModuleIMManager.roomListener.onRoomDelete(mMessage.getObjectId());
            } else if (mMessage.getType() == 904) {//群成员被删除
                if (mMessage.getToUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                    if (ModuleIMManager.roomListener != null)
                        ModuleIMManager.roomListener.onSelfBeDeleted(mMessage.getObjectId(),mMessage.getTimeSend());
                } else {
                    if (ModuleIMManager.roomMessageReceiveListener != null)
                        ModuleIMManager.roomMessageReceiveListener.onMessageRoomMemberDelete(mMessage);
                }
            } else if (mMessage.getType() == 907) {//群成员增加
                if (ModuleIMManager.roomMessageReceiveListener != null)
                    ModuleIMManager.roomMessageReceiveListener.onMessageRoomMemberAdd(message.getStanzaId(), mMessage,isOffLine);
            } else if (mMessage.getType() >= 930 && mMessage.getType() <= 934) {//会议
                if (ModuleIMManager.multiCallMessageReceiverListener != null && ChannelUtil.action_multiCall) {
                    MultiCallBean multiCallBean = JSON.parseObject(mMessage.getContent(), MultiCallBean.class);
                    if (mMessage.getType() == 931) {
                        multiCallBean.setType(101);
                    } else if (mMessage.getType() == 932) {
                        multiCallBean.setType(102);
                    } else if (mMessage.getType() == 934) {
                        multiCallBean.setType(104);
                    } else if (mMessage.getType() == 930) {
                        multiCallBean.setType(100);
                        synchronized (ModuleIMManager.multiCallInfos) {
                            ModuleIMManager.multiCallInfos.put(multiCallBean.getRoomId(), multiCallBean);
                        }
                    } else if (mMessage.getType() == 933) {
                        multiCallBean.setType(103);
                        synchronized (ModuleIMManager.multiCallInfos) {
                            ModuleIMManager.multiCallInfos.remove(multiCallBean.getRoomId());
                        }
                    }
                    ModuleIMManager.multiCallMessageReceiverListener.onReceiver(multiCallBean, mMessage);
                }
            } else if (mMessage.getType() == 919) {//组织架构更新
                String content = mMessage.getContent();
                if (!TextUtils.isEmpty(content)) {
                    int organizationversion = Integer.valueOf(content);
                    if (ModuleIMManager.specialMessageReceiverListener != null)
                        ModuleIMManager.specialMessageReceiverListener.onMessageNeedUpdateOrganization(organizationversion);
                }

            } else if (mMessage.getType() >= 1 && mMessage.getType() <= 15) {
                if (mMessage.getType() == 2 || mMessage.getType() == 6)
                    mMessage.setThumburl(EngineUtils.getInstance().decryptP7Cms(mMessage.getThumburl()));
                String content;
                // Copies this account sent from elsewhere carry the recipient's ciphertext in
                // content, so the own-key copy is decrypted instead.
                if (isMySend) {
                    content = mMessage.getMyOwnContent();
                } else {
                    content = mMessage.getContent();
                }
                String decrypted = EngineUtils.getInstance().decryptCms(ModuleIMManager.imUserConfig.loginUser.getTelephone(), content);
                if (!TextUtils.isEmpty(decrypted)) {
                    mMessage.setContent(decrypted);
                    mMessage.setIsDecrypted(0);
                } else {
                    mMessage.setContent(content);
                    mMessage.setIsDecrypted(1);
                }
                if (ModuleIMManager.singleMessageReceiveListener != null) {
                    ModuleIMManager.singleMessageReceiveListener.onSyncMessage(mMessage);
                }
            } else if (mMessage.getType() >= 500 && mMessage.getType() <= 508) {
                // Friend messages are parsed again from the copy's body and always delivered as
                // sync messages, with nickname and telephone moved into the sender fields.
                MFriendMessage mFriendMessage = JSON.parseObject(message.getBody(), MFriendMessage.class);
                mFriendMessage.setMessageId(mMessage.getMessageId());
                mFriendMessage.setUserId(mMessage.getUserId());
                mFriendMessage.setIbcDomain(mMessage.getIbcDomain());
                if (ModuleIMManager.friendMessageListener != null) {
                    mFriendMessage.setFromUserName(mFriendMessage.getFriendNickName());
                    mFriendMessage.setTelephone(mFriendMessage.getFriendTelephone());
                    ModuleIMManager.friendMessageListener.onSyncFriendMessage(mFriendMessage);
                }
            } else if (mMessage.getType() == 26) {//消息已读
                // Read receipts take their messageId from the stanza id, replacing any id from the
                // body.
                mMessage.setMessageId(message.getStanzaId());
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onSyncMessageReaded(mMessage);
            } else if (mMessage.getType() == 909) {//日志上报指令
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageNeedUploadLogs();
            } else if (mMessage.getType() == 802) {//消息撤回指令
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageRevoke(mMessage, true);
            } else if (mMessage.getType() == 910) {//阅后即焚
                MsgDestoryBean destoryBean = JSON.parseObject(mMessage.getContent(), MsgDestoryBean.class);
                // Same end-time rule as the chat listener: an end time of 0 is passed as 60.
                int time = destoryBean.getEndTime();
                if (time == 0) time += 60;
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageNeedDeleteMessages(mMessage, destoryBean.getStatrTime(), time);
            } else if (mMessage.getType() == 911) {//帐号停用
                if (ModuleIMManager.specialMessageReceiverListener != null)
                    ModuleIMManager.specialMessageReceiverListener.onMessageUserDisable();
            } else if (mMessage.getType() == 510) {//好友改昵称
                if (ModuleIMManager.friendMessageListener != null) {
                    // Nickname changes synced from another device are unpacked the same way as in
                    // the chat listener.
                    MFriendMessage mFriendMessage = JSON.parseObject(message.getBody(), MFriendMessage.class);
                    mFriendMessage.setMessageId(mMessage.getMessageId());
                    mFriendMessage.setUserId(mMessage.getToUserId());
                    mFriendMessage.setIbcDomain(mMessage.getIbcDomain());
                    mFriendMessage.setContent(mMessage.getToUserName());
                    ModuleIMManager.friendMessageListener.onSyncFriendNickNameMessage(mFriendMessage);
                }
            }

        }
    };

    /**
     * Closes the ack manager if init supplied one; nothing else is released here.
     */
    public void close() {
        if (this.messageAckManager != null) {
            messageAckManager.close();
        }
    }
}
