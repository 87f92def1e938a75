/*
 * Manages the user's XMPP multi-user chat rooms over one Smack TCP connection. It joins rooms with
 * a history start time, retries failed joins, invites, leaves, destroys and creates rooms, and
 * sends and receives group messages. init wires the connection and registers a filtered async
 * stanza listener plus an invitation listener; it must run before joining, sending or other room
 * calls, because the maps and the room JID suffix are set there. Incoming group message bodies are
 * parsed into MMessage, decrypted with the room's group key and handed to ModuleIMManager's
 * listeners. Outgoing messages are encrypted and sent through the MultiUserChat stored in a
 * synchronized map keyed by full room JID, which the listener, pool threads and callers all share.
 */
package com.galvenia.moduleim.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velrolor.SecurityEngineException;
import com.velrolor.api.SecEngineException;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.ActiveRoomSpUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.librarynetwork.sp.XmppSpUtil;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.room.IRoomActionCallback;
import com.galvenia.moduleim.utils.XmppStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.TextSingleFormField;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppStringUtils;

public class RoomChatManager {
    private static final String TAG = "RoomChatManager";
    /**
     * Single shared instance, created lazily by getInstanse; it holds no connection until init is
     * called.
     */
    private static volatile RoomChatManager instanse;
    /**
     * Connection passed to init; canChat checks that it is set and authenticated before any room
     * operation.
     */
    private XMPPTCPConnection mConnection;
    /**
     * Room chats keyed by the full room JID (room id plus mucServiceName). Filled by joinRoom and
     * createRoom, emptied by exitMucChat, deleteMucChat and close.
     */
    private Map<String, MultiUserChat> mMultiUserChatMap;
    public volatile List<String> joinRoomID = new ArrayList<String>();
    /**
     * Receives every outgoing group message just before it is sent; close also closes it.
     */
    private MessageAckManager messageAckManager;
    private String mucServiceName;
    /**
     * The connection's reply timeout, copied in init and used as the join timeout for every room.
     */
    private long packetReplyTimeout;
    /**
     * Join retry counts keyed by the bare room id without the suffix. joinRoom clears an entry on
     * success and retryJoinRoom clears it once the limit is passed.
     */
    private Map<String, Integer> joinMapsRetrys;


    /**
     * Runs on Smack's async listener threads for each stanza that stanzaFilter accepts. Presences
     * drive the PC login status callback; group messages go through address checks, JSON parsing,
     * group key setup, decryption and dispatch.
     */
    private StanzaListener stanzaListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
            Applog.systemOut(TAG + "------收到群消息---- packet:" + packet.toString());
            Applog.infoTest(TAG + "------收到群消息---- packet" + packet.toString());
            if (packet instanceof Presence) {
                Presence presence = (Presence) packet;
                String from = presence.getFrom().toString();
                // Presences are dropped until server and user config are both present, because the
                // comparison below needs the domain and the login user id.
                if(null == ModuleIMManager.imServerConfig
                        || null == ModuleIMManager.imServerConfig.domain
                        || null == ModuleIMManager.imUserConfig
                        || null == ModuleIMManager.imUserConfig.loginUser){
                    return;
                }
                Applog.systemOut(TAG + "   processStanza  thread:"+Thread.currentThread());
                String domain = ModuleIMManager.imServerConfig.domain;
                // Only the login user's own full JID with resource nisc_pc is watched. For
                // example, user 42 on domain d must match 42@d/nisc_pc exactly; every other
                // presence is ignored.
                if (from.equals(ModuleIMManager.imUserConfig.loginUser.getUserId() + "@" + domain + "/nisc_pc")) {
                    // Unavailable reports false and available reports true; any other presence
                    // type fires no callback.
                    if (presence.getType() == Presence.Type.unavailable) {
                        if(null != ModuleIMManager.specialMessageReceiverListener){
                            ModuleIMManager.specialMessageReceiverListener.onMessagePCLoginStatusChange(false);
                        }
                    } else if (presence.getType() == Presence.Type.available) {
                        if(null != ModuleIMManager.specialMessageReceiverListener){
                            ModuleIMManager.specialMessageReceiverListener.onMessagePCLoginStatusChange(true);
                        }

                    }
                }
            } else {

                // This cast holds because stanzaFilter passes only Presence or groupchat Message
                // stanzas, and presences took the branch above.
                Message message = (Message) packet;
                String from = message.getFrom().toString();
                String to = message.getTo().toString();

                if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
                    return;
                }
                if (!XmppStringUtil.isJID(from)
                        || !XmppStringUtil.isJID(to)) {
                    return;
                }
                // Only stanzas whose "to" local part equals the login user id go on; the rest are
                // dropped silently.
                if (!XmppStringUtils.parseLocalpart(to).equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                    return;
                }

                Applog.systemOut("------roomJid----- " + XmppStringUtil.getRoomJID(from));
                String roomUserNick = XmppStringUtil.getRoomUserNick(from);
                // A from JID that yields no room nick is dropped before the body is looked at.
                if (TextUtils.isEmpty(roomUserNick)) {
                    return;
                }
                // Bodyless stanzas return here, before JSON parsing, so they never reach the
                // listeners.
                if (TextUtils.isEmpty(message.getBody())) {
                    //ack 等等
                    Applog.systemOut("-------message.getBody()---null----");
                    return;
                }
                MMessage mMessage = JSON.parseObject(message.getBody(), MMessage.class);

                Applog.systemOut("--群聊--mMessage.getFromUserId()--- " + mMessage.getFromUserId() + "----mMessage.getToUserId()--- " + mMessage.getToUserId());
                // Messages the login user sent from elsewhere are flagged as sync, which later
                // routes them to onSyncMessage instead of onMessage.
                if (null != mMessage.getFromUserId() && mMessage.getFromUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                    Applog.systemOut("-------自己发的群聊消息-----");
                    mMessage.setSyncMessage(true);
                }
                // The stanza id fills in a missing messageId, so every dispatched message has an
                // id even when the JSON body lacked one.
                if (TextUtils.isEmpty(mMessage.getMessageId())) {
                    mMessage.setMessageId(message.getStanzaId());
                }
                // Runs after the sync flag and id fallback. A type of 0 or an empty sender means
                // the body did not describe a usable message, so it is dropped.
                if (0 == mMessage.getType() || TextUtils.isEmpty(mMessage.getFromUserId())) {
                    //ack
                    Applog.systemOut("-----群消息内容错误-----");
                    return;
                }
                String roomJIDPrefix = XmppStringUtil.getRoomJIDPrefix(from);
                // userId is overwritten with the room id taken from the from JID. sendRoomMessage
                // reads this same field as the room to send to, so userId names the room in both
                // directions.
                mMessage.setUserId(roomJIDPrefix);
                mMessage.setIbcDomain(ModuleIMManager.imUserConfig.loginUser.getDomain());
                Applog.systemOut("------收到群聊消息-------  " + mMessage.getMessageId() + " roomId" + roomJIDPrefix + " Type" + mMessage.getType());
                Applog.info("------收到群聊消息-------  " + mMessage.getMessageId() + " roomId" + roomJIDPrefix + " Type" + mMessage.getType());
                // Type 802 goes to onMessageRevoke as parsed, before key setup and decryption, and
                // never reaches the room message listener.
                if (mMessage.getType() == 802) {
                    //撤回消息
                    if(null != ModuleIMManager.specialMessageReceiverListener){
                        Applog.systemOut("------收到群聊消息-------TYPE_MSG_REVOKE");
                        Applog.info("------收到群聊消息-------TYPE_MSG_REVOKE");
                        ModuleIMManager.specialMessageReceiverListener.onMessageRevoke(mMessage,false);
                    }
                    return;
                }

                // Fetches or checks the room's group key before decrypting. Status 900014 stops
                // processing; any other failure is only logged, and decryption below still runs
                // and may keep the ciphertext.
                try {
                    EngineUtils.getInstance().ensureGroupKeyExists(roomJIDPrefix);
                } catch (SecurityEngineException e) {
                    e.printStackTrace();
                    //不在群里面
                    if (e.getStatus() == 900014) {
                        Applog.systemOut("-----下载私钥失败---已经不在群组：" + roomJIDPrefix);
                        Applog.info("-----下载私钥失败---已经不在群组：" + roomJIDPrefix);
                        return;
                    }
                    Applog.systemOut("--------获取群组私钥失败-----");
                    Applog.info("--------获取群组私钥失败-----");
                }
                Applog.systemOut(TAG + "------收到群消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend()
                        + " encryptThumburl:" + mMessage.getThumburl() + " encryptContent " + mMessage.getContent());
                Applog.infoTest(TAG + "------收到群消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend()
                        + " encryptThumburl:" + mMessage.getThumburl() + " encryptContent " + mMessage.getContent());

                //解密thumburl
                if (mMessage.getType() == 2 ||
                        mMessage.getType() == 6) {
                    // Only types 2 and 6 get their thumburl decrypted, with decryptP7Cms and no
                    // room id, unlike the content below, which uses the room's key.
                    String encryptThumburl = mMessage.getThumburl();
                    String decryptThumburl = EngineUtils.getInstance().decryptP7Cms(encryptThumburl);
                    mMessage.setThumburl(decryptThumburl);
                }
                //解密内容
                String encryptContent = mMessage.getContent();
                // Content is decrypted with the room id as the key owner, the same id passed to
                // ensureGroupKeyExists above.
                String decryptContent = EngineUtils.getInstance().decryptCms(roomJIDPrefix, encryptContent);
                // isDecrypted uses 0 for success and 1 for failure. On failure the original
                // ciphertext is kept as content so nothing is lost.
                if (!TextUtils.isEmpty(decryptContent)) {
                    mMessage.setContent(decryptContent);
                    mMessage.setIsDecrypted(0);
                } else {
                    mMessage.setContent(encryptContent);
                    mMessage.setIsDecrypted(1);
                }
                Applog.systemOut(TAG + "------收到群消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend()
                        + " mMessage:" + mMessage);
                Applog.infoTest(TAG + "------收到群消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend()
                        + " mMessage:" + mMessage);
                //保存消息
                if(null != ModuleIMManager.roomMessageReceiveListener){
                    // With no room listener set, the decrypted message is dropped here without
                    // being stored anywhere.
                    if(mMessage.isSyncMessage()){
                        ModuleIMManager.roomMessageReceiveListener.onSyncMessage(mMessage);
                    }else {
                        ModuleIMManager.roomMessageReceiveListener.onMessage(mMessage);
                    }
                }
            }
        }
    };

    /**
     * Lets through only groupchat messages and every presence, so chat, normal and other message
     * types never reach stanzaListener.
     */
    private StanzaFilter stanzaFilter = new StanzaFilter() {
        @Override
        public boolean accept(Stanza stanza) {
            if (stanza instanceof Message) {
                Message message = (Message) stanza;
                return message.getType() == Message.Type.groupchat;
            } else if (stanza instanceof Presence) {
                return true;
            }
            return false;
        }
    };

    /**
     * Handles a room invitation: the roomJson argument is parsed as a MucRoom, the room listener
     * is told, and the join runs on the thread pool.
     */
    private InvitationListener invitationListener = new InvitationListener() {
        @Override
        public void invitationReceived(XMPPConnection conn, MultiUserChat room, EntityJid inviter, String roomJson, String reason, Message message, MUCUser.Invite mucInvite) {//接收邀请加入群
            Applog.systemOut("-----被邀请入群----"+" "+roomJson);
            MucRoom mucRoom = JSON.parseObject(roomJson,MucRoom.class);
            // An unparseable invitation is ignored entirely, so neither the listener nor a join is
            // triggered.
            if(null == mucRoom) return;

            Applog.systemOut("-----群组名称:" + mucRoom.getName() + "被邀请的群组ID：" + mucRoom.getJid());
            Applog.info("-----群组名称:" + mucRoom.getName() + "被邀请的群组ID：" + mucRoom.getJid());
            // The invitation stanza id is passed with the room so the listener can tell
            // invitations apart.
            if(null != ModuleIMManager.roomListener){
                ModuleIMManager.roomListener.onRoomAdded(message.getStanzaId(),mucRoom);
            }
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //用受邀请入群时候的时间来作为节取消息记录的时间
                    long timeMillis = mucRoom.getTimeSend() * 1000L;
                    // When timeSend is 0 the current time is used. That is non-zero, so joinRoom
                    // takes its passed-date branch rather than the offline-time estimate, unless
                    // local messages exist.
                    long joinTime = timeMillis == 0 ? DateUtil.getRealTime() : timeMillis;
                    Date joinDate = new Date(joinTime);
                    // Runs on the pool because joinRoom blocks on database reads and on the
                    // server's join reply up to the reply timeout.
                    joinRoom(mucRoom.getJid(), joinDate);
                }
            });
        }
    };


    /**
     * Must be called once per connection before room operations. It replaces both maps, so rooms
     * tracked on an earlier connection are forgotten.
     */
    public void init(XMPPTCPConnection connection, MessageAckManager messageAckManager) {
        mConnection = connection;
        mMultiUserChatMap = Collections.synchronizedMap(new HashMap<String, MultiUserChat>());
        joinMapsRetrys = Collections.synchronizedMap(new HashMap<String, Integer>());
        // Reusing the connection's own reply timeout gives joins the same wait as other requests
        // on this connection.
        packetReplyTimeout = connection.getReplyTimeout();
        //注册接收群消息
        connection.addAsyncStanzaListener(stanzaListener, stanzaFilter);
        mucServiceName = "@muc." + connection.getXMPPServiceDomain();
        addInvitationJoinRoomListener();
        this.messageAckManager = messageAckManager;
    }

    /**
     * Returns the shared instance; it is empty until init is called.
     */
    public static synchronized RoomChatManager getInstanse() {
        if (instanse == null) {
            synchronized (RoomChatManager.class) {
                if (instanse == null) {
                    instanse = new RoomChatManager();
                }
            }
        }
        return instanse;
    }

    private RoomChatManager() {

    }

    /**
     * Closes the ack manager and forgets all rooms and retry counts. The connection field and
     * registered listeners are left as they are.
     */
    public void close() {
        if(null != messageAckManager){
            messageAckManager.close();
        }
        if (null != mMultiUserChatMap) {
            mMultiUserChatMap.clear();
        }
        if(null != joinMapsRetrys){
            joinMapsRetrys.clear();
        }
    }

    private void addInvitationJoinRoomListener() {
        // The invitation listener is added to the MultiUserChatManager tied to this connection.
        MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(mConnection);
        multiUserChatManager.addInvitationListener(invitationListener);
    }

    /**
     * 保存群组的活跃时间
     */
    public void saveAllActivetTime(List<MucRoom> mucRooms) {
        if (null == mucRooms) return;
        for (MucRoom room : mucRooms) {
            Applog.systemOut(TAG + " saveAllActivetTime room:" + room.toString());
            Applog.info(TAG + " saveAllActivetTime room:" + room.toString());
            // A room without member data is stored with activity 0.
            int active = room.getMember() == null ? 0 : room.getMember().getActive();
            ActiveRoomSpUtil.getInstanse().setActiveTime(room.getJid(), active);
        }
    }

    /**
     * 加入群聊，历史消息起始时间依次取该群聊最后一条消息的时间、
     * 离线时间推算的时间（joinDate为0时）或传入的joinDate
     */

    public void joinRoom(String jid, Date joinDate) {
        Applog.systemOut("joinRoom jid" + jid + " Date " + joinDate.getTime());
        Applog.info("joinRoom jid" + jid + " Date " + joinDate.getTime());
        int time;
        // When the room has local messages, the first entry returned supplies the history start,
        // in seconds.
        List<ChatMessage> lastMessages = ChatMessageDao.getInstance().getLastMuchChatMessages(jid);
        Date historyDate;
        if (null != lastMessages && lastMessages.size() >= 1) {//1.消息记录时间
            time = lastMessages.get(0).getTimeSend();
            // timeSend is in seconds; multiplying by 1000L in long avoids int overflow when
            // converting to milliseconds.
            historyDate = new Date(time * 1000L);
            Applog.systemOut("joinRoom LastMessages lastSeconds jid:" + jid + " time" + time);
            Applog.info("joinRoom LastMessages lastSeconds jid:" + jid + " time" + time);
        } else if (joinDate.getTime() == 0) {//3.离线时间和自动重连时间
            // Each of the three values is read under the name given by its variable below.
            long offlineTime = XmppSpUtil.getInstanse().getServerTime();

            long lastLoginTime = XmppSpUtil.getInstanse().getOfflineTime();

            int lastLogin = (int) XmppSpUtil.getInstanse().getAutoLoginTime();

            // The margin is 35 seconds, added to widen the history window.
            int preserverTime = 60 - 25;
            // Worked example: offlineTime 1000, lastLoginTime 900, lastLogin 1950 and
            // sk_time_current_time 2000 give 100 + 35 + 50 = 185 seconds.
            int lastSeconds = ((int) (offlineTime - lastLoginTime)) + preserverTime + (DateUtil.sk_time_current_time() - lastLogin);

            Applog.systemOut("joinRoom offlineTime " + lastLoginTime + " serverTime " + offlineTime);
            Applog.info("joinRoom offlineTime " + lastLoginTime + " serverTime " + offlineTime);
            Applog.systemOut("joinRoom auto lastSeconds " + lastSeconds);
            Applog.info("joinRoom auto lastSeconds " + lastSeconds);
            //当前时间
            int currentTime = (int) (DateUtil.getRealTime() / 1000L);
            // Continuing the example, a current time of 2010 seconds gives a history start of 1825
            // seconds, turned into milliseconds below.
            time = currentTime - lastSeconds;
            Applog.systemOut("joinRoom jid" + jid + " currentTime " + currentTime);
            Applog.info("joinRoom jid" + jid + " currentTime " + currentTime);
            Applog.systemOut("joinRoom jid" + jid + " time " + time);
            Applog.info("joinRoom jid" + jid + " time " + time);
            long joinTime = time * 1000L;
            historyDate = new Date(joinTime);
        } else {
            Applog.systemOut("joinRoom joinDate " + joinDate.getTime());
            Applog.info("joinRoom joinDate " + joinDate.getTime());
            historyDate = joinDate;
        }
        Applog.print(TAG + "  join room,  thread:"+Thread.currentThread());
        // The config check comes after the history date is worked out, so a missing login user
        // only costs the database read.
        if(null == ModuleIMManager.imUserConfig
                || null == ModuleIMManager.imUserConfig.loginUser){
            return;
        }
        String nickname = ModuleIMManager.imUserConfig.loginUser.getNickName();
        // jid is the bare room id; the full room JID built here is the key for mMultiUserChatMap.
        String roomJid = jid + mucServiceName;
        // Without an authenticated connection the join is skipped with no retry and no counter
        // change.
        if (!canChat()) {
            Applog.systemOut("--------入群--不能聊天--- "+jid);
            Applog.info("--------入群--不能聊天--- "+jid);
            return;
        }
        EntityBareJid entityBareJid = null;
        try {
            entityBareJid = (EntityBareJid) JidCreate.bareFrom(roomJid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(mConnection).getMultiUserChat(entityBareJid);
        // The chat is stored before joining, so the map holds it even while the join is pending or
        // has failed.
        mMultiUserChatMap.put(roomJid, multiUserChat);
        try {
            MucEnterConfiguration.Builder builder;
            // The login user's nickname is used as the occupant resource in the room.
            builder = multiUserChat.getEnterConfigurationBuilder(Resourcepart.from(nickname));
            if (null != historyDate) {
                builder.requestHistorySince(historyDate);
            }
            // The join waits at most the connection's reply timeout before NoResponseException.
            builder.timeoutAfter(packetReplyTimeout);
            multiUserChat.join(builder.build());
            // A successful join resets this room's retry count, so later failures start again from
            // zero.
            joinMapsRetrys.remove(jid);
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
            //不是群成员--或者我主动退出了该群
            if (StanzaError.Type.AUTH == e.getStanzaError().getType()
                    || StanzaError.Type.CANCEL == e.getStanzaError().getType()) {
                //通过系统邀请方式拉取入群
                Friend friend = FriendDao.getInstance().getFriend(jid);
                // AUTH or CANCEL errors are not retried. If a local friend record exists for this
                // jid, its roomId is passed to systemInviteRoom; otherwise nothing more happens.
                if (null != friend) {
                    systemInviteRoom(friend.getRoomId());
                }
            } else {
                // Any other server error type is retried on the pool and counts toward the same
                // limit.
                CachedThreadPoolUtils.getInstance().execute(() -> retryJoinRoom(jid, joinDate));
            }
        } catch (InterruptedException | MultiUserChatException.NotAMucServiceException | XmppStringprepException e) {
            LogFinalUtils.logForException(e);
            // Retries are scheduled only while the connection is still authenticated; otherwise
            // the attempt just ends after logging.
            if (canChat()) {
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        retryJoinRoom(jid, joinDate);
                    }
                });
            }
        } catch (SmackException.NoResponseException e) {
            LogFinalUtils.logForException(e);
            if (canChat()) {
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // After a timeout the server is pinged first, then the join is retried;
                        // ping failures are only printed and the retry still runs.
                        PingManager pingManager = PingManager.getInstanceFor(mConnection);
                        try {
                            pingManager.pingMyServer();
                        } catch (SmackException.NotConnectedException notConnectedException) {
                            notConnectedException.printStackTrace();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        retryJoinRoom(jid, joinDate);
                    }
                });
            }
        } catch (SmackException.NotConnectedException e) {
            LogFinalUtils.logForException(e);
            // Same retry path as above, guarded by canChat at the moment of failure.
            if (canChat()) {
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        retryJoinRoom(jid, joinDate);
                    }
                });
            }
        }
    }

    /**
     * Asks the room service to add the login user to the room on the server side; the outcome only
     * reaches this code through the callback.
     */
    private void systemInviteRoom(String roomId) {
        ModuleIMManager.roomService.systemInviteRoom(roomId, ModuleIMManager.imUserConfig.loginUser.getUserId(), new IRoomActionCallback() {
            @Override
            public void onActionFail(int code) {
                Applog.systemOut("--通过10005方式拉取入群失败--code: " + code + " roomId:" + roomId);
                Applog.info("--通过10005方式拉取入群失败--code: " + code + " roomId:" + roomId);
                //群已经不存在
                if (code == 1040001 || code == 1030104) {
                    // For either of these two failure codes, roomListener is told to delete the
                    // room; other codes are only logged.
                    if(null != ModuleIMManager.roomListener){
                        //需删除本地的群
                        ModuleIMManager.roomListener.onRoomDelete(roomId);
                    }
                }

            }

            @Override
            public void onActionSuccess(MucRoom mucRoom) {
                // Success is only logged; no join is started here.
                Applog.systemOut("--通过10005方式拉取入群成功-- roomId:" + roomId);
                Applog.info("--通过10005方式拉取入群成功-- roomId:" + roomId);
            }
        });
    }

    /**
     * Allows five retries per room. Counts 0 to 4 are bumped and rejoined; the next failure finds
     * 5, removes the entry and stops. Trace: 0→1, 1→2, 2→3, 3→4, 4→5, then give up.
     */
    private void retryJoinRoom(String jid, Date joinDate) {
        Integer count = joinMapsRetrys.get(jid);
        if (null == count) count = 0;
        if (count <= 4) {
            Applog.systemOut("------入群失败尝试重新入群----- " + jid + " " + count);
            joinMapsRetrys.put(jid, count + 1);
            try {
                // A half-second pause between attempts; an interrupt only cuts the pause short and
                // the retry still happens.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // joinRoom runs on this pool thread, and a further failure schedules another task, so
            // retries chain through the pool rather than recursing on one stack.
            joinRoom(jid, joinDate);
        } else {
            Applog.systemOut("------入群失败不尝试重新入群----- " + jid);
            joinMapsRetrys.remove(jid);
        }
    }


    /**
     * Sends a room invitation only when connected and the room is in the map; otherwise it does
     * nothing and reports nothing.
     */
    public void invite(final String roomJID, final String userId, String reason) {
        if (canChat()) {
            String roomJid = roomJID + mucServiceName;
            if (mMultiUserChatMap.get(roomJid) != null) {
                try {
                    EntityBareJid entityBareJid = null;
                    try {
                        // The invitee's bare JID is userId at the server's own domain, not the MUC
                        // service domain.
                        entityBareJid = (EntityBareJid) JidCreate.bareFrom(userId + "@" + mConnection.getXMPPServiceDomain().toString());
                    } catch (XmppStringprepException e) {
                        e.printStackTrace();
                    }

                    // Send failures are logged with the room and user ids; the caller is not told.
                    mMultiUserChatMap.get(roomJid).invite(entityBareJid, reason);
                } catch (SmackException.NotConnectedException | InterruptedException e) {
                    e.printStackTrace();
                    Applog.info("MineMucChatManager invite join room and roomId:" + roomJID + ",UserId:" + userId);
                    LogFinalUtils.logForException(e);
                }
            }
        }
    }

    /**
     * 退出群聊
     *
     * @param roomJID
     */
    public void exitMucChat(String roomJID) {
        // Leaves a tracked room. A room that is absent, or stored but not joined, is returned from
        // without any server call.
        String roomJid = roomJID + mucServiceName;
        if (mMultiUserChatMap.containsKey(roomJid)) {
            MultiUserChat multiUserChat = mMultiUserChatMap.get(roomJid);
            if (multiUserChat == null || !multiUserChat.isJoined()) {
                return;
            }
            try {
                multiUserChat.leave();
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
                LogFinalUtils.logForException(e);
            } catch (MultiUserChatException.MucNotJoinedException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            }
            // The entry is removed once leave has been tried, whether or not it succeeded.
            mMultiUserChatMap.remove(roomJid);
        }
    }


    /**
     * 群解散
     *
     * @param roomJID
     */
    public void deleteMucChat(String roomJID) {
        // Destroys a joined, tracked room on the server; the same absent and not-joined checks as
        // exitMucChat apply.
        String roomJid = roomJID + mucServiceName;
        if (mMultiUserChatMap.containsKey(roomJid)) {
            MultiUserChat multiUserChat = mMultiUserChatMap.get(roomJid);
            if (multiUserChat == null || !multiUserChat.isJoined()) {
                return;
            }
            try {
                multiUserChat.destroy("", JidCreate.entityBareFromOrNull(""));
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            }
            // Removed after the destroy attempt whatever its outcome; errors are only printed.
            mMultiUserChatMap.remove(roomJid);
        }
    }

    /**
     * Looks up by full room JID, so callers must append mucServiceName first.
     */
    private MultiUserChat getRoom(String roomJid) {
        Applog.systemOut("------mMultiUserChatMap----get-- "+roomJid);
        return mMultiUserChatMap.get(roomJid);
    }

    /**
     * 发送群消息
     */
    public void sendRoomMessage(MMessage mMessage) {
        // When not authenticated, the failure status is reported at once on the caller's thread;
        // everything else runs on the pool.
        if (!canChat()) {
            if (null != ModuleIMManager.messageStatusListener) {
                ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, true, 2);
            }
            return;
        }
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The local thumbnail path is cleared before serialization, so it is left out of
                // the JSON body.
                mMessage.setThumburlFilePath(null);
                String userId = mMessage.getUserId();
                // userId holds the room id here, matching how processStanza fills it for incoming
                // messages.
                String roomJid = userId + mucServiceName;
                MultiUserChat multiUserChat = getRoom(roomJid);
                // Sending needs a chat stored by joinRoom or createRoom; without one, the same
                // failure status used on every failure path is reported.
                if (multiUserChat == null){
                    Applog.systemOut(TAG + " sendRoomMessage is chat null roomJid:"+roomJid+" toUserId:"+userId);
                    Applog.info(TAG + " sendRoomMessage is chat null roomJid:"+roomJid+" toUserId:"+userId);
                    if (null != ModuleIMManager.messageStatusListener) {
                        ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, true, 2);
                    }
                    return;
                }
                Message message = new Message();
                message.setType(Message.Type.groupchat);
                // Type 802 is serialized as is, skipping both encryption steps.
                if (mMessage.getType() == 802) {
                    //撤回消息不需要加密
                    message.setBody(mMessage.toJsonString());
                } else {
                    // The flag stays false unless content encryption below succeeds, so messages
                    // with empty content go out marked unencrypted.
                    mMessage.setIsEncrypt(false);
                    //加密thumburl
                    if (mMessage.getType() == 2 ||
                            mMessage.getType() == 6) {
                        Applog.systemOut(TAG + " getThumburl:"+ mMessage.getThumburl());
                        Applog.info(TAG + " getThumburl:"+ mMessage.getThumburl());
                        // An empty thumburl is left unchanged and is not an error.
                        if (!TextUtils.isEmpty(mMessage.getThumburl())) {
                            String encryptThumburl = null;
                            try {
                                // The thumburl uses cryptCMSCrossP7 with the room id, a different
                                // call from the content encryption below. mMessage is changed in
                                // place, so the caller's object holds the encrypted value
                                // afterward.
                                encryptThumburl = EngineUtils.getInstance().cryptCMSCrossP7(userId, mMessage.getThumburl());
                                mMessage.setThumburl(encryptThumburl);
                                Applog.systemOut(TAG + " encryptThumburl:"+ mMessage.getThumburl());
                                Applog.info(TAG + " encryptThumburl:"+ mMessage.getThumburl());
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogFinalUtils.logForException(e);
                                Applog.systemOut(TAG + " encrypt Exception:"+ e.getMessage());
                                Applog.info(TAG + " encrypt Exception:"+ e.getMessage());
                                // An encryption failure aborts the send before anything reaches
                                // the ack manager.
                                if (null != ModuleIMManager.messageStatusListener) {
                                    ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, true, 2);
                                }
                                return;
                            }
                        }
                    }
                    //加密内容
                    if (!TextUtils.isEmpty(mMessage.getContent())) {
                        try {
                            // A key setup failure is only logged. cryptCms below still runs, and
                            // if it throws, the send is aborted there.
                            EngineUtils.getInstance().ensureGroupKeyExists(userId);
                        } catch (SecEngineException e) {
                            e.printStackTrace();
                            Applog.info_importance("----------sendRoomMessage 加密群组消息失败---------");
                        }
                        String encryptMessage = null;
                        try {
                            // The room id is passed for both id arguments. Content is replaced in
                            // place with the ciphertext.
                            encryptMessage = EngineUtils.getInstance().cryptCms(userId, userId, mMessage.getContent());
                            mMessage.setContent(encryptMessage);
                            mMessage.setIsEncrypt(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogFinalUtils.logForException(e);
                            if (null != ModuleIMManager.messageStatusListener) {
                                ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, true, 2);
                            }
                            return;
                        }
                    }
                    //转成json
                    message.setBody(mMessage.toJsonString());
                }

                // The stanza id is set to the message id, so the server's copy carries the same id
                // that processStanza falls back to.
                message.setStanzaId(mMessage.getMessageId());
                try {
                    // If the room JID cannot be parsed, the error is printed and the message is
                    // sent without an explicit recipient.
                    message.setTo(JidCreate.bareFrom(roomJid));
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }
                try {
                    // Registered before sendMessage, so the tracking entry exists by the time the
                    // stanza leaves.
                    messageAckManager.addSendingMessage(true, mMessage);
                    multiUserChat.sendMessage(message);
                    Applog.systemOut(TAG + "------发送消息--- " + message + " getBody: " + message.getBody());
                    Applog.infoTest(TAG + "------发送消息--- " + message + " getBody: " + message.getBody());
                } catch (SmackException.NotConnectedException | InterruptedException e) {
                    LogFinalUtils.logForException(e);
                    if (null != ModuleIMManager.messageStatusListener) {
                        ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, true, 2);
                    }
                }
            }
        });

    }

    /**
     * 建群
     *
     * @param nickname  昵称
     * @param groupName 群名
     * @return 房间号
     */

    public String createRoom(String nickname, String groupName) {
        // Creates a room with a random id, names it and makes it logged and persistent. It returns
        // the bare room id, or null on any failure or when not connected.
        if (canChat()) {
            try {
                // A random UUID with its hyphens removed gives a 32-character hex room id.
                String roomJID = UUID.randomUUID().toString().replaceAll("-", "");
                String roomJid = roomJID + mucServiceName;
                EntityBareJid entityBareJid = null;
                try {
                    entityBareJid = (EntityBareJid) JidCreate.bareFrom(roomJid);
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }
                MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(mConnection).getMultiUserChat(entityBareJid);
                // Creates the room on the server with nickname as this user's occupant name;
                // configuration follows only if this succeeds.
                multiUserChat.create(Resourcepart.from(nickname));
                DataForm.Builder form;
                // The form carries three text fields: room name, logging enabled and persistent
                // room, the last two set to the string true.
                form = DataForm.builder(DataForm.Type.form);
                form.setFormType("http://jabber.org/protocol/muc#roomconfig");
                TextSingleFormField.Builder textSingleFormField = FormField.builder("muc#roomconfig_roomname");
                textSingleFormField.setValue(groupName);
                form.addField(textSingleFormField.build());
                TextSingleFormField.Builder enableLoggingField = FormField.builder("muc#roomconfig_enablelogging");
                enableLoggingField.setValue("true");
                form.addField(enableLoggingField.build());
                TextSingleFormField.Builder persistentRoomField = FormField.builder("muc#roomconfig_persistentroom");
                persistentRoomField.setValue("true");
                form.addField(persistentRoomField.build());
                // The filled form is built from the same three fields and sent as the room
                // configuration.
                FillableForm answerFrom = new FillableForm(form.build());
                answerFrom.write(textSingleFormField.build());
                answerFrom.write(enableLoggingField.build());
                answerFrom.write(persistentRoomField.build());
                multiUserChat.sendConfigurationForm(answerFrom);
                // Stored only after configuration succeeds, so a failed create leaves no map
                // entry.
                mMultiUserChatMap.put(roomJid, multiUserChat);
                // Returns the id without mucServiceName, the form that joinRoom, invite and
                // exitMucChat expect.
                return roomJID;
            } catch (XMPPException xmppException) {
                LogFinalUtils.logForException(xmppException);
            } catch (InterruptedException e) {
                LogFinalUtils.logForException(e);
            } catch (SmackException.NoResponseException e) {
                LogFinalUtils.logForException(e);
            } catch (XmppStringprepException e) {
                LogFinalUtils.logForException(e);
            } catch (SmackException e) {
                LogFinalUtils.logForException(e);
            }
        }
        // Any exception type caught above, or not being authenticated, ends here with null.
        return null;
    }

    /**
     * True only while a connection is set and authenticated; room operations check this before
     * touching the server.
     */
    private boolean canChat() {
        return mConnection != null && mConnection.isAuthenticated();
    }

}
