/*
 * Fetches archived XMPP messages (XEP-0313 MAM) for a time window and hands each one to the
 * module's receive listeners. conductMam runs the work on a background thread. queryMam pages
 * backward from the newest result and prepends each page into the shared mMessages list.
 * updateMamUI then sends chat stanzas through parsingChatMessage and groupchat stanzas through
 * parsingGroupMessage, and lastUpdate posts a UI refresh event before the list is cleared. init
 * must run with a connection before any query, and the start date stored by conductMam is later
 * read by the group path to filter by room active time.
 */
package com.galvenia.moduleim.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrolor.api.SecEngineException;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.ActiveRoomSpUtil;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.bean.MsgDestoryBean;
import com.galvenia.moduleim.utils.XmppStringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.mam.element.MamElements;
import org.jxmpp.util.XmppStringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import static com.galvenia.moduleim.ModuleIMManager.friendMessageListener;
import static com.galvenia.moduleim.ModuleIMManager.imUserConfig;
import static com.galvenia.moduleim.ModuleIMManager.roomListener;
import static com.galvenia.moduleim.ModuleIMManager.roomMessageReceiveListener;
import static com.galvenia.moduleim.ModuleIMManager.singleMessageReceiveListener;
import static com.galvenia.moduleim.ModuleIMManager.specialMessageReceiverListener;

public class ChatMamManager {
    private static final String TAG = "ChatMamManager";
    /**
     * Single shared instance, created lazily by getInstanse.
     */
    private static volatile ChatMamManager instanse;

    /**
     * Number of messages requested per archive query; a page this full means older messages may
     * remain.
     */
    private static final Integer PAGE_SIZE = 400;

    private MamManager mamManager;

    /**
     * Start of the current window; parsingGroupMessage compares it with each room's active time,
     * so it must be set before dispatch begins.
     */
    private Date start;
    private Date end;
    /**
     * Soft cap on accumulated messages, 400 * 15 = 6000. It is checked before fetching another
     * page, so the total can pass it by up to one page.
     */
    private static final int MAX_SIZE = PAGE_SIZE * 15;

    /**
     * Results of all pages, oldest page first, filled by queryMam and read by updateMamUI on the
     * worker thread, then cleared after dispatch.
     */
    private List<Message> mMessages = new ArrayList<>();


    /**
     * Double-checked lazy creation; the method is also synchronized, so only one thread at a time
     * reaches the inner lock.
     */
    public static synchronized ChatMamManager getInstanse() {
        if (instanse == null) {
            synchronized (ChatMamManager.class) {
                if (instanse == null) {
                    instanse = new ChatMamManager();
                }
            }
        }
        return instanse;
    }


    private ChatMamManager() {
    }

    /**
     * Binds the archive manager to the given connection; must run before isSupported or
     * conductMam, which both read mamManager.
     */
    public void init(XMPPTCPConnection connection) {
        mamManager = MamManager.getInstanceFor(connection);
    }


    /**
     * Asks the server whether it supports the archive. Any exception is reported as false,
     * including the NullPointerException raised when init has not run.
     */
    public boolean isSupported() {
        try {
            return mamManager.isSupported();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Does nothing when the archive is unsupported. Otherwise it records the window and starts one
     * thread that fetches all pages, dispatches them, posts the refresh event and then empties
     * mMessages, so within one call these steps run strictly in order.
     */
    public void conductMam(Date start, Date end) {
        if (!isSupported()) {
            return;
        }
        this.start = start;
        this.end = end;
        Applog.systemOut(TAG + "  Date: start" + start.getTime() + " end" + end.getTime());
        new Thread(() -> {
            queryMam("", start, end);
            updateMamUI();
            lastUpdate();
            // Clearing after dispatch keeps a later call from replaying these messages.
            mMessages.clear();
        }).start();
    }

    /**
     * Waits 200 ms on the worker thread before posting the refresh event; an interrupt only cuts
     * the wait short, and the event is still posted.
     */
    private void lastUpdate() {
        //延迟200ms刷新UI
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
    }

    /**
     * Fetches one page between since and until, before beforeUid (an empty string on the first
     * call), then recurses for the next older page. Paging goes on only while pages come back full
     * and the list holds at most MAX_SIZE. With full pages the size runs 400, 800, ..., 6000, so a
     * sixteenth page is still fetched, giving 6400, and then paging stops.
     */
    private void queryMam(String beforeUid, Date since, Date until) {
        int messageCount = 0;
        String id = null;
        try {
            MamManager.MamQueryArgs mamQueryArgs = MamManager.MamQueryArgs
                    .builder()
                    .limitResultsSince(since)
                    .limitResultsBefore(until)
                    .beforeUid(beforeUid)
                    .setResultPageSize(PAGE_SIZE)
                    .build();

            MamManager.MamQuery mamQuery = mamManager.queryArchive(mamQueryArgs);

            List<Message> mMessages = mamQuery.getMessages();
            // An empty page returns from inside the try, so no further page is requested.
            if (mMessages == null || mMessages.size() == 0) {
                return;
            }

            // Each new page is older than the ones already held, so inserting at index 0 keeps the
            // oldest page first.
            this.mMessages.addAll(0, mMessages);
            // The id of the first result in this page becomes the beforeUid of the next query,
            // moving the window back past this page.
            MamElements.MamResultExtension mamResultExtensions = mamQuery.getMamResultExtensions().get(0);
            id = mamResultExtensions.getId();
            messageCount = mamQuery.getMessageCount();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 一页取满且总数未超过上限时，继续查询更早的一页
        if (messageCount >= PAGE_SIZE && mMessages.size() <= MAX_SIZE) {
            // Reached only after a full page. If the query threw, messageCount is still 0 and
            // paging ends here; the size test reads the field list, not the local page.
            queryMam(id, since, until);
        }


    }

    /**
     * Routes each collected stanza by type: chat goes to the one-to-one parser, groupchat to the
     * group parser, and any other type is skipped.
     */
    private void updateMamUI() {
        Applog.systemOut(TAG + " messageCount: " + mMessages.size());
        for (Message message : mMessages) {
            if (message.getType() == Message.Type.chat) {
                parsingChatMessage(message);
            } else if (message.getType() == Message.Type.groupchat) {
                parsingGroupMessage(message);
            }
        }
    }

    /**
     * Turns one archived chat stanza into an MMessage and hands it to the listener for its type.
     * Returns true when the stanza is dropped before the type switch, and false once the switch
     * has run, even when no branch matched.
     */
    private boolean parsingChatMessage(Message packet1) {
        Applog.systemOut("------收到消息MAM--mamMessage-- " + packet1);
        Applog.infoTest("------收到消息MAM--mamMessage-- " + packet1);
        Message packet;
        //如果消息没有xid，使用body内的messageId
        if (TextUtils.isEmpty(packet1.getStanzaId())) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSONObject.parseObject(packet1.getBody());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                packet1.setStanzaId(jsonObject.getString("messageId"));
            }
        }
        // A carbon of a message sent by this account from another client; the message to use is
        // nested inside it.
        ExtensionElement carbon = packet1.getExtension("sent", "urn:xmpp:carbons:2");

        if (carbon != null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            try {
                // Serializes the whole stanza and parses it as a DOM so the nested message can be
                // selected by XPath.
                ByteArrayInputStream bis = new ByteArrayInputStream(packet1.toXML((String) null).toString().getBytes());

                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(bis);

                Node stanzaNode = (Node) XPathFactory.newInstance().newXPath()
                        .evaluate("/message/sent/forwarded/message", document,
                                XPathConstants.NODE);

                // The inner message is re-parsed into a Smack Message, so the rest of the method
                // reads its from, to and body instead of the wrapper's.
                packet = (Message) PacketParserUtils.parseStanza(nodeToString(stanzaNode));
                // Drops carbons whose wrapper has the same from and to JID; this check runs only
                // when the nested message was extracted.
                if (packet1.getFrom().equals(packet1.getTo())) {
                    return true;
                }

            } catch (ParserConfigurationException e) {
                // Any parse or transform failure leaves packet null, so the wrapper stanza is used
                // as is.
                e.printStackTrace();
                packet = null;
            } catch (SAXException e) {
                packet = null;
                e.printStackTrace();
            } catch (IOException e) {
                packet = null;
                e.printStackTrace();
            } catch (XPathExpressionException e) {
                packet = null;
                e.printStackTrace();
            } catch (TransformerException e) {
                packet = null;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                packet = null;
            }
        } else {
            packet = null;
        }
        if (packet != null) {
            packet1 = packet;
        }

        String msgfrom = packet1.getFrom().toString();
        String msgto = packet1.getTo().toString();
        Applog.systemOut("--单聊归档--msgfrom--- " + msgfrom + "----to--- " + msgto);
        Applog.infoTest("--单聊归档--msgfrom--- " + msgfrom + "----to--- " + msgto);
        if (TextUtils.isEmpty(msgfrom)) {
            return true;
        }
        if (TextUtils.isEmpty(msgto)) {
            return true;
        }
        //判断from和to是否为合法的jid
        if (XmppStringUtil.isJID(msgfrom) && XmppStringUtil.isJID(msgto)) {
            //判断from或者to里面都不含自己的jid，则不是发给自己的消息
            if (!(XmppStringUtils.parseLocalpart(msgfrom).equals(imUserConfig.loginUser.getUserId())
                    || XmppStringUtils.parseLocalpart(msgto).equals(imUserConfig.loginUser.getUserId()))) {
                return true;
            }
        } else {
            // A from or to that is not a valid JID drops the message.
            return true;
        }

        MMessage mMessage;
        try {
            // A body that cannot be parsed as MMessage JSON drops the stanza.
            mMessage = JSON.parseObject(packet1.getBody(), MMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        //没有messageId时使用stanzaId
        if (TextUtils.isEmpty(mMessage.getMessageId())) {
            mMessage.setMessageId(packet1.getStanzaId());
        }

        boolean isOwn = false;
        // Outgoing means both the local part and the domain of the sender match the logged-in
        // user. Example: from me@d to bob@d gives userId bob, fromUserId me, mySend true. From
        // me@d to me@d gives userId me and mySend false. From bob@d gives userId and fromUserId
        // bob.
        if (XmppStringUtils.parseLocalpart(msgfrom).equals(imUserConfig.loginUser.getUserId())
                && XmppStringUtils.parseDomain(msgfrom).equals(imUserConfig.loginUser.getDomain())) {

            //自己发给别人的消息
            if (!XmppStringUtils.parseLocalpart(msgto).equals(XmppStringUtils.parseLocalpart(msgfrom))) {
                isOwn = true;
                mMessage.setUserId(XmppStringUtils.parseLocalpart(msgto));
                mMessage.setFromUserId(imUserConfig.loginUser.getUserId());
            } else {//发送给自己
                isOwn = false;
                mMessage.setUserId(imUserConfig.loginUser.getUserId());
                mMessage.setFromUserId(imUserConfig.loginUser.getUserId());
            }
        } else {
            mMessage.setUserId(XmppStringUtils.parseLocalpart(msgfrom));
            mMessage.setFromUserId(mMessage.getUserId());
        }
        // The domain always comes from the sender, whichever side the logged-in user is on.
        mMessage.setIbcDomain(XmppStringUtils.parseDomain(msgfrom));
        mMessage.setMySend(isOwn);
        int mMessageType = mMessage.getType();

        if (mMessage.getFire() == 1) {//fire类型消息暂时不支持
            return true;
        }

        mMessage.setMamMessage(true);
        // Types 1 to 15 are regular chat content and are decrypted before delivery.
        if ((mMessageType >= 1 && mMessageType <= 15)) {//单聊
            // Types 2 and 6 carry a thumbnail URL that is decrypted separately.
            if (mMessage.getType() == 2 || mMessage.getType() == 6) {
                String thumburl = mMessage.getThumburl();
                mMessage.setThumburl(EngineUtils.getInstance().decryptP7Cms(thumburl));
            }
            String msgContent = mMessage.getContent();
            if (isOwn) {
                // Outgoing messages decrypt the myOwnContent field instead of content.
                msgContent = mMessage.getMyOwnContent();
            }
            // Decrypts using the logged-in user's telephone. A non-empty result replaces the
            // content and sets isDecrypted to 0; an empty result keeps the original text and sets
            // it to 1.
            String encrypetedStr = EngineUtils.getInstance().decryptCms(imUserConfig.loginUser.getTelephone(), msgContent);
            if (!TextUtils.isEmpty(encrypetedStr)) {
                mMessage.setContent(encrypetedStr);
                mMessage.setIsDecrypted(0);
            } else {
                mMessage.setContent(msgContent);
                mMessage.setIsDecrypted(1);
            }
            //处理单聊消息
            singleMessageReceiveListener.onMamMessage(mMessage);
        } else if (mMessageType == 26) {//已读回执
            if (specialMessageReceiverListener != null) {
                specialMessageReceiverListener.onMessageReaded(mMessage);
            }
        } else if (mMessageType == 901) {//群成员名片修改通知
            if (roomMessageReceiveListener != null) {
                roomMessageReceiveListener.onMessageRoomMemberChangeName(mMessage);
            }
        } else if (mMessageType == 902) {//群名称修改通知
            if (roomMessageReceiveListener != null) {
                roomMessageReceiveListener.onMessageRoomChangeName(mMessage);
            }
        } else if (mMessageType >= 500 && mMessageType <= 508) {//处理好友消息
            // Friend messages are re-read from the body as MFriendMessage, then take the resolved
            // messageId, conversation userId and domain from the MMessage.
            MFriendMessage mFriendMessage = JSON.parseObject(packet1.getBody(), MFriendMessage.class);
            mFriendMessage.setMessageId(mMessage.getMessageId());//merge with stanzaId
            mFriendMessage.setUserId(mMessage.getUserId());
            mFriendMessage.setIbcDomain(mMessage.getIbcDomain());

            if (friendMessageListener != null) {
                Applog.systemOut("归档好友消息 type " + mFriendMessage.getType());
                mFriendMessage.setFromUserName(mFriendMessage.getFriendNickName());
                mFriendMessage.setTelephone(mFriendMessage.getFriendTelephone());
                friendMessageListener.onFriendMessage(mFriendMessage);
            }
        } else if (mMessageType == 905) {//群公告
            // Group notices are delivered only when ChannelUtil.enableAtAll is false.
            if (roomMessageReceiveListener != null&&!ChannelUtil.enableAtAll) {
                roomMessageReceiveListener.onMessageRoomChangeNotice(mMessage);
            }
        } else if (mMessageType == 903) {//群删除
            if (roomListener != null) {
                roomListener.onRoomDelete(mMessage.getObjectId());
            }
        } else if (mMessageType == 904) {//群成员删除
            // A removal notice whose toUserId is the logged-in user goes to onSelfBeDeleted with
            // the room objectId and send time; a removal of any other member goes to the room
            // listener.
            if (mMessage.getToUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                if (roomListener != null) {
                    //这是自己被踢的通知
                    roomListener.onSelfBeDeleted(mMessage.getObjectId(), mMessage.getTimeSend());
                }
            } else {
                if (roomMessageReceiveListener != null) {
                    roomMessageReceiveListener.onMessageRoomMemberDelete(mMessage);
                }
            }
        } else if (mMessageType == 907) {//群成员邀请加入
            if (roomMessageReceiveListener != null) {
                roomMessageReceiveListener.onMessageRoomMemberAdd(packet1.getStanzaId(), mMessage, true);
            }
        } else if (mMessageType == 510) {//好友备注通知
            if (friendMessageListener != null) {
                MFriendMessage mFriendMessage = JSON.parseObject(packet1.getBody(), MFriendMessage.class);
                mFriendMessage.setMessageId(mMessage.getMessageId());//merge with stanzaId
                // For remark notices the target friend is toUserId, and the new remark is copied
                // from toUserName into content.
                mFriendMessage.setUserId(mMessage.getToUserId());
                mFriendMessage.setIbcDomain(mMessage.getIbcDomain());
                mFriendMessage.setContent(mMessage.getToUserName());
                friendMessageListener.onSyncFriendNickNameMessage(mFriendMessage);
            }
        } else if (mMessageType == 911) {
            //此类型不做处理
        } else if (mMessageType == 802) {
            if (specialMessageReceiverListener != null) {
                // The second argument marks the revoke as coming from a one-to-one chat.
                specialMessageReceiverListener.onMessageRevoke(mMessage, true);
            }
        } else if (mMessageType == 910) {
            // Type 910 content is itself JSON holding a deletion time range.
            MsgDestoryBean content = JSON.parseObject(mMessage.getContent(), MsgDestoryBean.class);
            int endTime = content.getEndTime();
            // An end time of 0 is replaced by 60; for example 0 becomes 60, while 120 stays 120.
            if (endTime == 0) {
                endTime = endTime + 60;
            }
            if (specialMessageReceiverListener != null) {
                specialMessageReceiverListener.onMessageNeedDeleteMessages(mMessage, content.getStatrTime(), endTime);
            }
        }
        return false;
    }


    /**
     * Turns one archived groupchat stanza into an MMessage and passes it to
     * roomMessageReceiveListener.onMamMessage, returning early on any failed check.
     */
    private void parsingGroupMessage(Message packet) {
        Applog.systemOut(TAG + "------群聊归档消息----start: packet" + packet.toString() + " from " + packet.getFrom().toString() + " to " + packet.getTo().toString());
        Applog.infoTest(TAG + "------群聊归档消息----start: packet" + packet.toString() + " from " + packet.getFrom().toString() + " to " + packet.getTo().toString());

        // The room's stored active time, looked up by the room JID prefix of the sender. It is
        // multiplied by 1000 to compare with start in milliseconds, so it is held in seconds.
        int activeTime = ActiveRoomSpUtil.getInstanse().getActiveTime(XmppStringUtil.getRoomJIDPrefix(packet.getFrom().toString()));
        Applog.systemOut(TAG + " parsingGroupMessage active time:" + activeTime + " start.getTime():" + start.getTime());
        Applog.info(TAG + " parsingGroupMessage active time:" + activeTime + " start.getTime():" + start.getTime());
        // When the active time is set and not earlier than the query start, messages sent before
        // it are skipped, with timeSend compared directly to activeTime. Example: activeTime 1700
        // and start 1,600,000 ms give 1,700,000 >= 1,600,000, so a message with timeSend 1650 is
        // dropped and one with 1750 is kept.
        if (activeTime != 0 && activeTime * 1000L >= start.getTime()) {
            MMessage mMessage = JSON.parseObject(packet.getBody(), MMessage.class);
            if (mMessage != null && activeTime > mMessage.getTimeSend()) {
                return;
            }
        }
        Applog.systemOut(TAG + "------群聊归档消息---- packet" + packet.toString() + " from " + packet.getFrom().toString() + " to " + packet.getTo().toString());
        Applog.infoTest(TAG + "------群聊归档消息---- packet" + packet.toString() + " from " + packet.getFrom().toString() + " to " + packet.getTo().toString());
        MMessage mMessage;
        String msgfrom = packet.getFrom().toString();
        String msgto = packet.getTo().toString();
        if (TextUtils.isEmpty(msgfrom)) {
            return;
        }
        if (TextUtils.isEmpty(msgto)) {
            return;
        }
        if (XmppStringUtil.isJID(msgfrom) && XmppStringUtil.isJID(msgto)) {
        } else {
            return;
        }

        // Only stanzas addressed to the logged-in user's local part are kept.
        if (XmppStringUtils.parseLocalpart(msgto).equals(imUserConfig.loginUser.getUserId())) {
        } else {
            return;
        }
        // roomJid is only logged; the nickname part of the occupant JID must be non-empty to go
        // on.
        String roomJid = XmppStringUtil.getRoomJID(msgfrom);
        Applog.systemOut("------MAM-roomJid----- " + roomJid);
        String roomUserNick = XmppStringUtil.getRoomUserNick(msgfrom);
        if (!TextUtils.isEmpty(roomUserNick)) {

        } else {
            return;
        }
        if (TextUtils.isEmpty(packet.getBody())) {
            Applog.systemOut("-------MAM-message.getBody()---null----");
            return;
        }

        mMessage = JSON.parseObject(packet.getBody(), MMessage.class);
        Applog.systemOut(TAG + "------群聊归档消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend() + " mMessage:" + mMessage);
        Applog.infoTest(TAG + "------群聊归档消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend() + " mMessage:" + mMessage);

        // The sender is read from the JSON body, not the stanza, to mark the user's own messages.
        if (imUserConfig.loginUser.getUserId().equals(mMessage.getFromUserId())) {//自己发送的消息
            Applog.systemOut("-------MAM自己发的群聊消息-----");
            mMessage.setMySend(true);
        }

        if (TextUtils.isEmpty(mMessage.getMessageId())) {
            mMessage.setMessageId(packet.getStanzaId());
        }

        // A type of 0 or a missing sender in the body counts as malformed and is dropped.
        if (mMessage.getType() == 0 || TextUtils.isEmpty(mMessage.getFromUserId())) {
            Applog.systemOut("-----MAM群消息内容错误-----");
            return;
        }
        String groupjid = XmppStringUtil.getRoomJIDPrefix(msgfrom);
        // The conversation id for group messages is the room JID prefix, and the domain is the
        // logged-in user's.
        mMessage.setUserId(groupjid);
        mMessage.setIbcDomain(imUserConfig.loginUser.getDomain());

        //获取群组私钥
        //如果群消息加密标志为true则需要解密
        try {
            // Makes sure the group key is available before decrypting. Status 900014 drops the
            // message; any other failure is logged and processing continues.
            EngineUtils.getInstance().ensureGroupKeyExists(groupjid);
        } catch (SecEngineException e) {
            e.printStackTrace();
            if (e.getStatus() == 900014) {
                //已经不在群组
                Applog.systemOut("-----下载私钥失败---已经不在群组：" + groupjid);
                Applog.info("-----下载私钥失败---已经不在群组：" + groupjid);
                return;
            } else {
                Applog.systemOut("--------MAM获取群组私钥失败-----");
                Applog.info("--------MAM获取群组私钥失败-----");
            }

        }
        if (mMessage.getType() == 2 || mMessage.getType() == 6) {
            String thumburl = mMessage.getThumburl();
            mMessage.setThumburl(EngineUtils.getInstance().decryptP7Cms(thumburl));
        }
        // Only messages flagged as encrypted are decrypted, keyed by the room prefix; unflagged
        // content passes through and isDecrypted is left unchanged.
        if (mMessage.getIsEncrypt()) {
            String msgContent = mMessage.getContent();
            String encrypetedStr = EngineUtils.getInstance().decryptCms(groupjid, msgContent);
            if (!TextUtils.isEmpty(encrypetedStr)) {
                mMessage.setContent(encrypetedStr);
                mMessage.setIsDecrypted(0);
            } else {
                mMessage.setContent(msgContent);
                mMessage.setIsDecrypted(1);
            }
        }
        Applog.systemOut("---群聊MAM---mMessage---- " + mMessage);
        if (roomMessageReceiveListener != null) {
            roomMessageReceiveListener.onMamMessage(mMessage);
        }
        ;

    }

    /**
     * Serializes a DOM node back to XML text without an XML declaration, so the result is just the
     * element and can be fed to PacketParserUtils.parseStanza.
     */
    private String nodeToString(Node node) throws TransformerException {
        StringWriter sw = new StringWriter();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(node), new StreamResult(sw));
        return sw.toString();
    }


}
