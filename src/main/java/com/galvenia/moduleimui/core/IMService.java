/*
 * Runs the instant-messaging back end as a started Android service. When onCreate finds both
 * ModuleIMManager configs present, it registers every listener object declared here with
 * ModuleIMManager, starts a connectivity receiver, and loads contacts and rooms from the server.
 * The contacts and rooms loads act as a two-flag gate: whichever finishes second calls
 * connectService.connect(). After that, incoming chat, room, receipt, call and friend events
 * arrive through the listeners. The listeners write them through the DAO singletons and post
 * EventBus events that the UI reacts to. The instance state they share is the receipt buffer, the
 * pending-token flag and the static xmppStatus.
 */
package com.galvenia.moduleimui.core;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.NetworkUtil;
import com.galvenia.librarycommon.utils.RxTimerManager;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.event.ChangeMessageFragmentTitleEvent;
import com.galvenia.libraryeventbus.event.CloseChatActivityEvent;
import com.galvenia.libraryeventbus.event.DataReadyEvent;
import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.libraryeventbus.event.LocalContactsLoadEvent;
import com.galvenia.libraryeventbus.event.MessageDeleteByFriendEvent;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.libraryeventbus.event.MsgNumUpdateEvent;
import com.galvenia.libraryeventbus.event.MultiCallEvent;
import com.galvenia.libraryeventbus.event.NewTokenEvent;
import com.galvenia.libraryeventbus.event.OrganChangeEvent;
import com.galvenia.libraryeventbus.event.ShowNotificationEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.responsedata.BaseResponseBean;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseUploadCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarynetwork.utils.AppLogUpload;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduledatabase.databean.NewFriendMessage;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.bean.SystemMessageBean;
import com.galvenia.moduleim.connect.IConnectListener;
import com.galvenia.moduleim.friend.IFriendMessageListener;
import com.galvenia.moduleim.message.IMessageStatusListener;
import com.galvenia.moduleim.message.IMultiCallMessageReceiverListener;
import com.galvenia.moduleim.message.IRoomMessageReceiveListener;
import com.galvenia.moduleim.message.ISingleMessageReceiveListener;
import com.galvenia.moduleim.message.ISpecialMessageReceiverListener;
import com.galvenia.moduleim.message.RoomChatManager;
import com.galvenia.moduleim.message.SingleChatManager;
import com.galvenia.moduleim.room.IRoomListener;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.event.CompanyNeedUpdateUIEvent;
import com.galvenia.moduleimui.event.ComputerLoginStatusChangeEvent;
import com.galvenia.moduleimui.event.FriendStatusChangeEvent;
import com.galvenia.moduleimui.event.MessageAckEvent;
import com.galvenia.moduleimui.event.MessageGroupIsReadEvent;
import com.galvenia.moduleimui.event.MessageHadRevokedReceiverEvent;
import com.galvenia.moduleimui.event.MessageIsFireEvent;
import com.galvenia.moduleimui.event.MessageIsReadEvent;
import com.galvenia.moduleimui.event.MessageIsSendAckEvent;
import com.galvenia.moduleimui.event.MessageReciverEvent;
import com.galvenia.moduleimui.event.MsgNumRefreshEvent;
import com.galvenia.moduleimui.event.NewFriendNumEvent;
import com.galvenia.moduleimui.event.RoomMemberNameChangeEvent;
import com.galvenia.moduleimui.event.RoomNameChangeEvent;
import com.galvenia.moduleimui.event.RoomNoticeChangeEvent;
import com.galvenia.moduleimui.event.UpdateFriendInfoEvent;
import com.galvenia.moduleimui.event.UpdateGroupContactsEvent;
import com.galvenia.moduleimui.event.UpdateSendMessageFailedEvent;
import com.galvenia.moduleimui.message.MessageHelper;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleimui.sp.IMUserSpUtil;
import com.galvenia.moduleimui.utils.ContactsUtils;
import com.galvenia.moduleimui.utils.FriendHelper;
import com.galvenia.moduleimui.utils.RoomInfoUtil;
import com.galvenia.moduleimui.view.contact.company.CompanyDataLoader;
import com.galvenia.moduleimui.view.contact.newfriend.NewFriendActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xmlpull.v1.XmlPullParserException;

/**
 * onBind returns null, so the service cannot be bound and is only ever started. Nothing runs until
 * onCreate has registered the listener fields below with ModuleIMManager. ModuleIMManager then
 * calls them with each IM event and this class never polls.
 */
public class IMService extends Service {

    public static final String TAG = "IMService";

    /**
     * Set to true only at the end of onCreate's branch where both configs exist, which is the only
     * branch that registers mNetWorkChangeReceiver. onDestroy reads it so that it unregisters only
     * a receiver that was actually registered. Android throws IllegalArgumentException for an
     * unregistered receiver.
     */
    private boolean isNormalCreate = false;

    /**
     * 10 * 60 * 1000 = 600000 milliseconds, which is ten minutes.
     */
    private static final int CHECK_MILLIS = 10 * 60 * 1000;

    /**
     * Holds 0 until the first connection callback. connectListener then sets it to 1 on
     * onConnected and to -1 on every disconnect or conflict callback. It is static, so code can
     * read it without holding a service instance.
     */
    public static int xmppStatus;

    /**
     * Written by handleNewToken. It is true when a NewTokenEvent arrived while SingleChatManager
     * could not chat. connectListener.onConnected reads it to send the PC token once the
     * connection is up.
     */
    private boolean needSendNewToken = false;

    /**
     * 方法描述：收到已读消息反回报有时会在收到消息前调用,导致消息状态无法刷新出来.
     */
    private ArrayList<MMessage> unResolveReadeds = new ArrayList<>();

    /**
     * Reacts to each connectivity broadcast received through registerNetListener. On a connected
     * network it reconnects only when both initContacts and initRoom are set. Before that, the
     * listeners' onSuccess callbacks own the first connect. On a lost network it clears
     * ModuleIMManager.isLogin and does not try to connect.
     */
    private BroadcastReceiver mNetWorkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Applog.info("---IMService--当前网络类型-------" + NetworkUtil.getNetworkType(context));
            Applog.systemOut("---IMService--当前网络类型-------" + NetworkUtil.getNetworkType(context));
            if (NetworkUtil.isConnected(context)) {
                Applog.systemOut("-IMService---网络已经连接-----");
                Applog.info("--IMService--网络已经连接-----");
                // Both flags are persisted through IMAppSpUtil, so after a restart a network
                // change can reconnect without waiting for contacts and rooms to reload.
                if (IMAppSpUtil.getInstanse().getInitContacts() && IMAppSpUtil.getInstanse().getInitRoom()) {
                    Applog.systemOut("----IMService---IM开始连接-------");
                    ModuleIMManager.connectService.connect();
                }
            } else {
                Applog.systemOut("---IMService--网络已经断开----");
                Applog.info("--IMService--网络已经断开-----");
                ModuleIMManager.isLogin = false;
            }
        }
    };

    /**
     * Callback for ContactsUtils.getAllFriendFromServer, passed by onCreate and by its own retry.
     * On success it sets initContacts and clears the exception flag. It then posts DataReadyEvent
     * and connects only if rooms are already loaded. Example: contacts finish first with initRoom
     * false, so there is no connect yet; later getAllRoomsListener sees initContacts true and
     * connects.
     */
    ContactsUtils.IGetDatasListener getAllFriendListener = new ContactsUtils.IGetDatasListener() {
        @Override
        public void onSuccess() {
            Applog.systemOut("------getAllFriendListener: success--");
            Applog.info("-----getAllFriendListener: success-- ");
            // The exception flag is cleared before initContacts is set, so a later onCreate that
            // sees initContacts true will not reload contacts because of an earlier failure.
            IMAppSpUtil.getInstanse().setContactsException(false);
            IMAppSpUtil.getInstanse().setInitContacts(true);

            DataReadyEvent.post(new DataReadyEvent());

            // This is the second half of the contacts-and-rooms gate; the same check mirrored in
            // getAllRoomsListener makes whichever load ends last perform the connect.
            if (IMAppSpUtil.getInstanse().getInitRoom()) {
                ModuleIMManager.connectService.connect();
            }
        }

        @Override
        public void onFail(int error) {
            Applog.systemOut("-----getAllFriendListener:" + " onFail" + error);
            Applog.info("-----getAllFriendListener:" + " onFail" + error);
            // contactsException stays true until a load succeeds, so onCreate reloads contacts on
            // the next start even when initContacts is already true. The retry below passes this
            // listener again after 5 seconds.
            IMAppSpUtil.getInstanse().setContactsException(true);
            // 重新下载
            new Handler(Looper.getMainLooper()).postDelayed(() -> ContactsUtils.getAllFriendFromServer(this), 5 * 1000L);
        }
    };

    /**
     * Callback for ContactsUtils.getAllRoomsFromServer. On success it sets initRoom, posts
     * DataReadyEvent and connects only when contacts are loaded too. On failure it requests the
     * rooms again at once, with no delay and no persisted exception flag, unlike
     * getAllFriendListener.
     */
    private ContactsUtils.IGetDatasListener getAllRoomsListener = new ContactsUtils.IGetDatasListener() {
        @Override
        public void onSuccess() {
            Applog.systemOut("-----getAllRoomsListener---onSuccess--");
            Applog.info("-----getAllRoomsListener---onSuccess--");
            IMAppSpUtil.getInstanse().setInitRoom(true);
            DataReadyEvent.post(new DataReadyEvent());

            if (IMAppSpUtil.getInstanse().getInitContacts()) {
                ModuleIMManager.connectService.connect();
            }
        }

        @Override
        public void onFail(int error) {
            Applog.systemOut("-----getAllRoomsListener---onFail--");
            Applog.info("-----getAllRoomsListener---onFail--");
            // Passes itself again, so each failure starts one new request.
            ContactsUtils.getAllRoomsFromServer(this);
        }
    };

    /**
     * Tracks the XMPP connection. Every callback updates xmppStatus, posts ShowNotificationEvent
     * with 3 as the first argument, and updates the message tab title. The disconnect paths decide
     * whether to reconnect, restart the IM module or force a logout.
     */
    private IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnected() {
            Applog.systemOut("-----connectListener--onConnected--");
            Applog.info("-----connectListener--onConnected--");
            xmppStatus = 1;

            ShowNotificationEvent.post(new ShowNotificationEvent(3, 1));
            ChangeMessageFragmentTitleEvent.post(new ChangeMessageFragmentTitleEvent(true));

            // A token that arrived while offline is sent as soon as the connection is back.
            if (needSendNewToken) {
                ModuleIMManager.specialMessageService.sendPCNewToken();
            }
        }

        // A plain disconnect reconnects unless UserSpUtil records a logout, so a user's own logout
        // does not bring the connection back up.
        @Override
        public void onDisconnected() {
            Applog.systemOut("-----connectListener--onDisconnected--");
            Applog.info("-----connectListener--onDisconnected--");
            xmppStatus = -1;
            ShowNotificationEvent.post(new ShowNotificationEvent(3, -1));
            ChangeMessageFragmentTitleEvent.post(new ChangeMessageFragmentTitleEvent(false));
            if (!UserSpUtil.getInstanse().getLogout()) {
                ModuleIMManager.connectService.connect();
            }
        }

        // The exception type chooses the recovery: XmlPullParserException restarts the whole IM
        // module through ModuleIMUIManager.restartIM(), and any other exception only calls
        // connect() again.
        @Override
        public void onDisconnectedWithException(Exception e) {
            Applog.systemOut("-----connectListener--onDisconnectedWithException-- " + e);
            Applog.info("-----connectListener--onDisconnectedWithException-- " + e);
            xmppStatus = -1;
            ShowNotificationEvent.post(new ShowNotificationEvent(3, -1));
            ChangeMessageFragmentTitleEvent.post(new ChangeMessageFragmentTitleEvent(false));
            if (e instanceof XmlPullParserException) {
                Applog.info("-------onDisconnectedWithException--XmlPullParserException---");
                Applog.systemOut("-------onDisconnectedWithException--XmlPullParserException---");
                ModuleIMUIManager.restartIM();
            } else {
                ModuleIMManager.connectService.connect();
            }
        }

        // A conflict does not reconnect. It only marks the connection down and posts
        // ExceptionLogoutEvent with "key_token_null" so that the app logs out.
        @Override
        public void onConflict() {
            Applog.systemOut("-----connectListener--onConflict-- ");
            Applog.info("-----connectListener--onConflict-- ");
            xmppStatus = -1;
            ShowNotificationEvent.post(new ShowNotificationEvent(3, -1));
            ChangeMessageFragmentTitleEvent.post(new ChangeMessageFragmentTitleEvent(false));
            ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_token_null"));
        }

        // Acts only when organ_model is 1. The first time, when company data is not marked loaded,
        // it loads group "0" on the cached thread pool. After that, it only notifies the UI when
        // the server's created_at is newer than the stored lastCompany. Example: lastCompany 100
        // and created_at 120 post both events; created_at 100 posts nothing. This branch does not
        // change lastCompany.
        @Override
        public void handleServiceConfigChange(final ServiceInfo serviceInfo) {
            Applog.systemOut(TAG + "-------handleServiceConfigChange------");
            Applog.info(TAG + "-------handleServiceConfigChange------");
            // 组织架构变化通知

            if (serviceInfo.getOrgan_model() == 1) {

                if (!IMUserSpUtil.getInstanse().getCompanyDataLoaded()) {
                    CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Group "0" is the id this class passes whenever it loads company
                            // data, here and in onMessageNeedUpdateOrganization.
                            CompanyDataLoader.loadGroupInfo("0", new CompanyDataLoader.OnLoadListener() {
                                @Override
                                public void onLoaded(boolean isSuccess, String groupId) {
                                    // Stores "true" or "false"; either way the value is no longer
                                    // empty. singleMessageReceiveListener.onMessage queues unknown
                                    // senders only while it is empty. It must be written before
                                    // dealQueueMessage replays the queue. Otherwise each replayed
                                    // message from an unknown sender would be queued again and
                                    // then wiped by removeAll.
                                    IMUserSpUtil.getInstanse().setCompanyRequest("" + isSuccess);
                                    dealQueueMessage();
                                    // lastCompany and the loaded flag move forward only on
                                    // success, so a failed first load is attempted again on the
                                    // next config change.
                                    if (isSuccess) {
                                        IMUserSpUtil.getInstanse().setCompanyDataLoaded(true);
                                        IMUserSpUtil.getInstanse().setLastCompany(serviceInfo.getCreated_at());
                                        CardUIUpdateEvent.post(new CardUIUpdateEvent());
                                    }
                                    // Posted on failure too, so the contacts UI refreshes in
                                    // either case.
                                    CompanyNeedUpdateUIEvent.post(new CompanyNeedUpdateUIEvent());
                                    NewFriendNumEvent.post(new NewFriendNumEvent());
                                }
                            });
                        }
                    });
                } else {
                    int lastCompany = IMUserSpUtil.getInstanse().getLastCompany();
                    // 需要更新组织机构
                    if (serviceInfo.getCreated_at() > lastCompany) {
                        CompanyNeedUpdateUIEvent.post(new CompanyNeedUpdateUIEvent());
                        NewFriendNumEvent.post(new NewFriendNumEvent());
                    }
                }
            }
        }

    };

    /**
     * Handles room membership changes for the logged-in user. A room is added to FriendDao as a
     * Friend row. Its member list is fetched so that an invite line naming the other members can
     * be written into the empty conversation. Room deletions go through deleteRoom.
     */
    private IRoomListener roomListener = new IRoomListener() {
        @Override
        public void onRoomsAdded(final String stanzaId, final List<MucRoom> rooms) {
            // A null list is ignored. An empty list still posts UpdateGroupContactsEvent.
            if (rooms == null) {
                return;
            }
            Applog.print(TAG + " onRoomsAdded rooms:" + rooms);
            // Rows are inserted before the member requests start, so roomInvite can find each
            // room's Friend row when its callback fires.
            FriendDao.getInstance().addRoomsInsert(rooms);
            for (MucRoom room : rooms) {
                // Every outcome calls roomInvite. On a network or response error it passes null
                // members, so the invite line lists no other users.
                RoomInfoServiceImp.getInstance().getRoomInfos(room.getId(), true, false, new IBaseNetworkCallback<List<RoomMember>>() {
                    @Override
                    public void onResonseSuccess(List<RoomMember> list) {
                        Applog.print(TAG + " onRoomsAdded onResonseSuccess");
                        roomInvite(list, stanzaId, (int) room.getCreateTime(), room);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        Applog.print(TAG + " onRoomsAdded onNetworkError");
                        roomInvite(null, stanzaId, (int) room.getCreateTime(), room);
                    }

                    @Override
                    public void onResponseError(int errorCode) {
                        Applog.print(TAG + " onRoomsAdded onResponseError");
                        roomInvite(null, stanzaId, (int) room.getCreateTime(), room);
                    }
                });

            }

            // Posted as soon as the requests are sent, before any member list comes back.
            UpdateGroupContactsEvent.post(new UpdateGroupContactsEvent());
        }

        // A zero timeSend falls back to the room's createTime. It writes the invite line only when
        // the room's Friend row has no content yet, so a conversation that already has messages
        // keeps its preview. It posts MessageMsgUiUpdateEvent on both paths.
        private void roomInvite(List<RoomMember> roomMembers, String stanzaId, int timeSend, MucRoom room) {
            if (timeSend == 0) {
                timeSend = (int) room.getCreateTime();
            }
            Friend tempFriend = FriendDao.getInstance().getFriend(room.getJid());
            if (TextUtils.isEmpty(tempFriend.getContent())) {
                roomInviteMsg(roomMembers, stanzaId, timeSend, room);
            }
            MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        }

        // Adds one room. If FriendDao has no row for the jid, it creates one with roomFlag 1 and
        // status 2 before fetching members, because roomInvite and roomInviteMsg both read that
        // row. roomcreatetime is taken from timeSend, and onSelfBeDeleted later compares removals
        // against it.
        @Override
        public void onRoomAdded(final String stanzaId, final MucRoom room) {
            Applog.systemOut(TAG + " onRoomAdded  stanzaId:" + stanzaId + " MucRoom:" + room);
            Applog.info(TAG + " onRoomAdded  stanzaId:" + stanzaId + " MucRoom:" + room);
            Friend f = FriendDao.getInstance().getFriend(room.getJid());
            // 本地没有该群时先加入到本地数据库中
            if (f == null) {
                f = new Friend();
                f.setUserId(room.getJid());
                f.setNickName(room.getName());
                f.setDescription(room.getDesc());
                f.setRoomFlag(1);// 0-单聊，1-群聊
                f.setStatus(2);
                f.setRoomId(room.getId());
                f.setRoomCreateUserId(room.getUserId());
                f.setRoomcreatetime(room.getTimeSend());
                f.setTimeSend(room.getTimeSend());
                FriendDao.getInstance().createOrUpdateFriend(f);
            }

            // Like onRoomsAdded, any result of the member request leads to roomInvite. Here the
            // time passed is room.getTimeSend() rather than the create time.
            RoomInfoServiceImp.getInstance().getRoomInfos(room.getId(), true, false, new IBaseNetworkCallback<List<RoomMember>>() {
                @Override
                public void onResonseSuccess(List<RoomMember> list) {
                    roomInvite(list, stanzaId, room.getTimeSend(), room);
                }

                @Override
                public void onNetworkError(Exception e) {
                    roomInvite(null, stanzaId, room.getTimeSend(), room);
                }

                @Override
                public void onResponseError(int errorCode) {
                    roomInvite(null, stanzaId, room.getTimeSend(), room);
                }
            });

            UpdateGroupContactsEvent.post(new UpdateGroupContactsEvent());
        }

        // Builds a type 10 message whose packet id is the stanza id and whose sender is the room
        // owner id from room.getUserId(). It names the inviter and up to about 20 characters of
        // other member names, and saves it only into a room conversation that still has no
        // content.
        @Override
        public void roomInviteMsg(List<RoomMember> members, String stanzaId, int timeSend, MucRoom room) {
            Applog.systemOut(TAG + " roomInviteMsg getTimeSend:" + timeSend + " room:" + room);
            Applog.info(TAG + " roomInviteMsg getTimeSend:" + timeSend + " room:" + room);
            Applog.systemOut(TAG + " roomInviteMsg getTimeSend:" + timeSend + " members:" + members);
            Applog.info(TAG + " roomInviteMsg getTimeSend:" + timeSend + " members:" + members);

            ChatMessage message = new ChatMessage();
            message.setPacketId(stanzaId);
            message.setObjectId(room.getJid());
            message.setFromUserId(room.getUserId()); // 群主ID
            message.setTimeSend(timeSend);
            message.setMySend(false);
            message.setRead(false);
            message.setType(10);

            // When the owner is the logged-in user, the text reads "你邀请…加入了群聊"; otherwise it is
            // addressed to the user with the owner's display name, or "群主" when the owner is not
            // in FriendDao.
            boolean isCreator = ModuleIMManager.imUserConfig.loginUser.getUserId().equals(message.getFromUserId());
            String fromName;
            if (isCreator) {
                fromName = "你";
            } else {
                Friend createF = FriendDao.getInstance().getFriend(message.getFromUserId());
                if (createF == null) {
                    fromName = "群主";
                } else {
                    fromName = createF.getShowName();
                }
            }
            StringBuilder others = new StringBuilder();
            // Member names come from FriendDao's show name when the member is a known friend, and
            // from the room nickname otherwise. A null list leaves others empty.
            if (members != null) {
                for (int j = 0; j < members.size(); j++) {
                    RoomMember roomMember = members.get(j);
                    // The id "10005", the logged-in user and the room owner are all left out of
                    // the list of others.
                    if ("10005".equals(roomMember.getUserId())) {
                        continue;
                    }
                    if (ModuleIMManager.imUserConfig.loginUser.getUserId().equals(roomMember.getUserId())) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(roomMember.getUserId()) && roomMember.getUserId().equals(message.getFromUserId())) {
                        continue;
                    }
                    Friend friend = FriendDao.getInstance().getFriend(roomMember.getUserId());
                    String name = friend == null ? roomMember.getNickName() : friend.getShowName();
                    others.append(name);
                    // A separator follows every name except the list's last index. If the last
                    // entries are skipped, the builder ends with "、", and the trimming step below
                    // removes it.
                    if (j != members.size() - 1) {
                        others.append("、");
                    }

                    // The length check runs after each append. Example: names of 8, 8 and 8
                    // characters give "a、b" (17) and then "a、b、c" (26), at which point the loop
                    // stops.
                    if (others.length() > 20) { // 超过20个字符
                        break;
                    }
                }
            }
            // 去掉结尾多余的分隔符
            if (others.length() != 0) {
                // Removes a trailing separator only when it is the final character. Example: "张三、"
                // becomes "张三".
                int lastIndex = others.lastIndexOf("、");
                if (lastIndex >= 0 && lastIndex == others.length() - 1) {
                    others.deleteCharAt(lastIndex);
                }
            }
            // The "等人" suffix is added only when the trimmed list is still longer than 20
            // characters.
            if (others.length() > 20) {
                others.append("等人");
            }
            StringBuilder builder = new StringBuilder();
            if (isCreator) {
                builder.append(fromName);
                builder.append("邀请");
                builder.append(others);
                builder.append("加入了群聊");
            } else {
                builder.append(getString(R.string.user));
                builder.append(fromName);
                builder.append("邀请你加入群聊,参与群聊的用户还有:");
                builder.append(others);
            }
            message.setContent(builder.toString());

            // 群会话已有内容时不再存储邀请消息
            Friend roomFriend = FriendDao.getInstance().getFriend(room.getJid());
            // The Friend row's content is written first and the chat message is saved afterwards.
            // The repeated empty-content check keeps this method from overwriting a preview no
            // matter which path reached it.
            if (roomFriend != null && TextUtils.isEmpty(roomFriend.getContent())) {
                roomFriend.setContent(builder.toString());
                FriendDao.getInstance().createOrUpdateFriend(roomFriend);
                // The received event and the unread mark follow only a save that returned true.
                if (ChatMessageDao.getInstance().saveNewMuchChatMessage(message.getObjectId(), message, false)) {
                    MessageReciverEvent.post(new MessageReciverEvent(true, message.getObjectId(), null, message));
                    markUnread(true, message.getObjectId(), null);
                }
            }
        }

        @Override
        public void onRoomDelete(String id) {
            Applog.systemOut("----------onRoomDelete----- " + id);
            Applog.info("----------onRoomDelete----- " + id);
            deleteRoom(id);
        }

        // Removes rooms without the extra steps of deleteRoom: there is no CloseChatActivityEvent,
        // no member-table or MUC exit, and no key removal. The count and UI events are posted once
        // for each room in the list.
        @Override
        public void onRoomDeleteBeforeAdded(List<MucRoom> list) {
            for (MucRoom room : list) {
                FriendDao.getInstance().deleteFriend(room.getJid());
                ChatMessageDao.getInstance().deleteMuchMessageTable(room.getJid());
                MsgNumUpdateEvent.post(new MsgNumUpdateEvent(-1, -1));
                MsgNumRefreshEvent.post(new MsgNumRefreshEvent());
                MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                UpdateGroupContactsEvent.post(new UpdateGroupContactsEvent());
            }
        }

        // The id is used as the Friend key and passed to deleteRoom. Example: a row whose
        // roomcreatetime is 1000 ignores a removal with timeSend 900 or 1000 and deletes the room
        // for 1100. A room with no local row is left alone.
        @Override
        public void onSelfBeDeleted(String roomId, int timeSend) {
            Applog.systemOut("-------onSelfBeDeleted------ " + roomId + " " + timeSend);
            Applog.info("-------onSelfBeDeleted------ " + roomId + " " + timeSend);
            Friend friend = FriendDao.getInstance().getFriend(roomId);
            // 只处理晚于入群时间的移除
            if (friend != null && timeSend > friend.getRoomcreatetime()) {
                Applog.systemOut("-------onSelfBeDeleted------RoomId" + friend.getRoomId());
                Applog.info("-------onSelfBeDeleted------RoomId" + friend.getRoomId());
                deleteRoom(roomId);
            }
        }
    };

    /**
     * Turns group-call signals into system lines in the room conversation and always forwards the
     * call bean to the UI through MultiCallEvent.
     */
    private IMultiCallMessageReceiverListener multiCallMessageReceiverListener = new IMultiCallMessageReceiverListener() {

        // Posts a bean of type 99 with no other fields set, for UI listeners of MultiCallEvent.
        @Override
        public void onUpdateAllCalls() {
            MultiCallBean callBean = new MultiCallBean();
            callBean.setType(99);
            MultiCallEvent.post(new MultiCallEvent(callBean));
        }

        @Override
        public void onReceiver(MultiCallBean mCallBean, MMessage mMessage) {
            // Only types 100 and 103 produce a chat line. Type 100 puts the caller's nickname in
            // front of tips_group_call_start, and 103 uses tips_group_call_end. Any other type
            // saves nothing and goes straight to the event.
            int type = mCallBean.getType();
            String nickName = mCallBean.getNickName();
            String content = null;
            if (type == 100) {
                content = nickName + getString(R.string.tips_group_call_start);
            } else if (type == 103) {
                content = getString(R.string.tips_group_call_end);
            }

            Applog.systemOut("-----multiCallMessageReceiverListener--onReceiver- " + content);
            if (content != null) {
                ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
                chatMessage.setContent(content);
                chatMessage.setType(10);
                chatMessage.setMySend(false);
                chatMessage.setRead(false);
                // The room is found by its room id, but the message is stored under the Friend
                // row's userId, which is the key the room conversation uses elsewhere. An unknown
                // room id saves nothing.
                Friend friend = FriendDao.getInstance().getMucFriendByid(mCallBean.getRoomId());
                if (friend != null) {
                    if (ChatMessageDao.getInstance().saveNewMuchChatMessage(friend.getUserId(), chatMessage, false)) {
                        MessageReciverEvent.post(new MessageReciverEvent(true, friend.getUserId(), null, chatMessage));
                        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                        markUnread(true, friend.getUserId(), null);
                    }
                }

            }

            // 类型104时稍作延迟再通知界面
            if (mCallBean.getType() == 104) {
                // This sleeps on the thread that delivered the callback, delaying it by 500 ms.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Posted for every call bean, whether or not a chat line was saved.
            MultiCallEvent.post(new MultiCallEvent(mCallBean));
        }
    };

    /**
     * Handles one-to-one messages. Only senders whose Friend row passes the status check are
     * stored. Unknown senders are queued while company data has not been requested. Stored
     * messages post the received and UI events, mark unread and may raise a notification.
     */
    private ISingleMessageReceiveListener singleMessageReceiveListener = new ISingleMessageReceiveListener() {
        @Override
        public void onMessage(MMessage mMessage) {
            Applog.systemOut("-------收到单聊消息----- mMessage:" + mMessage);
            Applog.infoTest("-------收到单聊消息----- mMessage:" + mMessage);

            Applog.print("-------收到单聊消息----- UserId():" + mMessage.getUserId() + " IbcDomain():" + mMessage.getIbcDomain());
            // The result also selects the title handling below and the last argument of
            // saveNewSingleChatMessage.
            boolean isSystemMsg = mMessage.getUserId().equals("10005");
            Applog.print("-------收到单聊消息----- isSystemMsg:" + isSystemMsg);

            // 数据存库
            ChatMessage message = BeanConverterUtils.convertTo(mMessage);
            // Live messages start as incoming and unread. The sync and archive handlers set these
            // fields differently.
            message.setMySend(false);
            message.setRead(false);

            // 判断是否是好友 2-是好友,6-对方黑名单
            Friend friend = FriendDao.getInstance().getFriend(mMessage.getUserId(), mMessage.getIbcDomain());
            boolean isFriend = false;
            if (friend != null) {
                Applog.print("-------收到单聊消息----- getStatus:" + friend.getStatus());
                // Statuses 2, 5 and 6 are accepted. Status 8 is accepted only when
                // ChannelUtil.isSystemMessage is on or when the row belongs to the logged-in user.
                isFriend = friend.getStatus() == 2
                        || friend.getStatus() == 6
                        || friend.getStatus() == 5;
                if (ChannelUtil.isSystemMessage) {
                    if (friend.getStatus() == 8) {
                        isFriend = true;
                    }
                }
                // 自己给自己发的消息
                if (!isFriend) {
                    if (friend.getStatus() == 8 && friend.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                        isFriend = true;
                    }
                }
            }

            // 用户信息未就绪时先入队，组织架构加载完成后再处理
            if (friend == null && TextUtils.isEmpty(IMUserSpUtil.getInstanse().getCompanyRequest())) {
                // Queued only while IMUserSpUtil.getCompanyRequest() is empty, which is before the
                // first company load reports back. After that, a message from a sender with no
                // Friend row falls through with isFriend false and is not stored.
                ModuleIMUIManager.dealQueue.enQueue(mMessage);
                return;
            }

            Applog.print("-------收到单聊消息----- isFriend:" + isFriend);
            if (isFriend) {
                if (isSystemMsg) {
                    // A JSON round trip through fastjson produces a separate ChatMessage. Setting
                    // its content to the title leaves message, which is saved below with the raw
                    // content, unchanged.
                    ChatMessage chatMessage = JSON.parseObject(JSON.toJSONString(message), ChatMessage.class);
                    // The content is parsed as a SystemMessageBean, and its title becomes the
                    // conversation's last-message text through updateLastChatMessage.
                    SystemMessageBean systemMessageBean = JSON.parseObject(mMessage.getContent(), SystemMessageBean.class);
                    chatMessage.setContent(systemMessageBean.title);
                    Applog.print("-------收到单聊消息----- SystemMessageBean:" + systemMessageBean);
                    FriendDao.getInstance().updateLastChatMessage(mMessage.getUserId(), chatMessage, false, false, false);
                }
                // Call messages flagged by isCallMsgShouldSetRead are stored as read and skip
                // markUnread, but can still notify.
                if (message.isCallMsgShouldSetRead()) {
                    message.setRead(true);
                }
                // The last argument is false only for the "10005" sender, whose preview was
                // already set from the title above.
                boolean rs = ChatMessageDao.getInstance().saveNewSingleChatMessage(mMessage.getUserId(), message, mMessage.getIbcDomain(), !isSystemMsg);
                if (rs) {
                    MessageReciverEvent.post(new MessageReciverEvent(false, mMessage.getUserId(), mMessage.getIbcDomain(), message));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                    if (!message.isCallMsgShouldSetRead()) {
                        markUnread(false, mMessage.getUserId(), mMessage.getIbcDomain());
                        Applog.print("-------收到单聊消息----- markUnread:");
                    }
                    // 免打扰时不通知
                    if (friend.getPrivacy() == null || !friend.getPrivacy().equals("notdisturb")) {
                        showNotifyChatMessage(false, mMessage.getUserId(), mMessage.getIbcDomain(), message);
                    }
                }
            }
        }

        // Handles copies of one-to-one messages sent or read on the user's other devices. They are
        // stored as read with message state 1 and their own mySend flag. There is no queueing, no
        // status 8 case, no unread mark and no notification.
        @Override
        public void onSyncMessage(MMessage mMessage) {
            Applog.systemOut("-------收到单聊同步消息----- " + mMessage);
            ChatMessage message = BeanConverterUtils.convertTo(mMessage);
            message.setMySend(mMessage.isSyncMySend());
            message.setRead(true);
            message.setSyncMessage(mMessage.isSyncMessage());
            message.setMessageState(1);
            Applog.systemOut("----syncMessage----- getUserId" + mMessage.getUserId() + "getIbcDomain" + mMessage.getIbcDomain() + "getFromUserId" + mMessage.getFromUserId());
            Friend friend = FriendDao.getInstance().getFriend(mMessage.getUserId(), mMessage.getIbcDomain());
            // 判断是否是好友 2-是好友,6-对方黑名单
            boolean isFriend = friend != null && (friend.getStatus() == 2
                    || friend.getStatus() == 6
                    || friend.getStatus() == 5);
            if (isFriend) {
                boolean rs = ChatMessageDao.getInstance().saveNewSingleChatMessage(mMessage.getUserId(), message, mMessage.getIbcDomain());
                if (rs) {
                    MessageReciverEvent.post(new MessageReciverEvent(false, mMessage.getUserId(), mMessage.getIbcDomain(), message));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                    // 处理先于消息到达的已读回执
                    isSyncSingleMessageReaded(message);
                }
            }
        }

        // Archived one-to-one messages keep the read flag set by the converter. They are stored
        // with state 1 and never mark unread or notify.
        @Override
        public void onMamMessage(MMessage mMessage) {
            // 数据存库
            ChatMessage message = BeanConverterUtils.convertTo(mMessage);
            message.setMySend(mMessage.isMySend());
            message.setMessageState(1);

            // 判断是否是好友 2-是好友,6-对方黑名单
            Friend friend = FriendDao.getInstance().getFriend(mMessage.getUserId(), mMessage.getIbcDomain());
            boolean isFriend = friend != null && (friend.getStatus() == 2
                    || friend.getStatus() == 6
                    || friend.getStatus() == 5);
            if (isFriend) {
                boolean rs = ChatMessageDao.getInstance().saveNewSingleChatMessage(mMessage.getUserId(), message, mMessage.getIbcDomain());
                if (rs) {
                    MessageReciverEvent.post(new MessageReciverEvent(false, mMessage.getUserId(), mMessage.getIbcDomain(), message));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                }
            }
        }
    };

    /**
     * Timer-style tick that ignores its argument and runs checkAlive.
     */
    private void onCheckAliveTick(long arg) {
        checkAlive();
    }

    /**
     * Restarts this service unless the user is logged out. On an already running service, Android
     * only delivers another onStartCommand without a new onCreate.
     */
    private void checkAlive() {
        Applog.systemOut("--IMService--checkAlive--" + UserSpUtil.getInstanse().getLogout());
        Applog.info("--IMService--checkAlive--" + UserSpUtil.getInstanse().getLogout());
        if (UserSpUtil.getInstanse().getLogout()) {
            return;
        }

        Intent intent = new Intent(this, IMService.class);
        startService(intent);
    }

    /**
     * Handles group messages, which are all keyed by room jid. Live messages mark unread and may
     * notify. Sync and archive copies only store and refresh. Room admin events are turned into
     * type 10 system lines with the matching UI events.
     */
    private IRoomMessageReceiveListener roomMessageReceiveListener = new IRoomMessageReceiveListener() {
        @Override
        public void onMessage(MMessage mMessage) {
            Applog.systemOut(TAG + "------收到群消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend() + " mMessage:" + mMessage);
            Applog.infoTest(TAG + "------收到群消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend() + " mMessage:" + mMessage);
            // 存数据库
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
            chatMessage.setMySend(false);
            chatMessage.setRead(false);
            // 判断是否是群
            Friend f = FriendDao.getInstance().getFriend(mMessage.getUserId());
            // A group message whose jid has no Friend row is dropped, so messages for rooms not
            // yet known locally are not stored.
            if (f != null) {
                boolean success = ChatMessageDao.getInstance().saveNewMuchChatMessage(mMessage.getUserId(), chatMessage, false);
                if (success) {
                    MessageReciverEvent.post(new MessageReciverEvent(true, mMessage.getUserId(), null, chatMessage));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                    markUnread(true, mMessage.getUserId(), null);
                    // The notification is skipped when the room's privacy is "notdisturb", but the
                    // unread mark above still applies.
                    if (f.getPrivacy() == null || !f.getPrivacy().equals("notdisturb"))
                        showNotifyChatMessage(true, mMessage.getUserId(), null, chatMessage);
                }
            }
        }

        // Group sync copies are stored as sent by the user and already read. When the message is a
        // fire message sent by the user, myneedfire is set to 1.
        @Override
        public void onSyncMessage(MMessage mMessage) {
            Applog.systemOut(TAG + "------收到群聊同步消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend() + " mMessage:" + mMessage);
            Applog.infoTest(TAG + "------收到群聊同步消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend() + " mMessage:" + mMessage);
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
            chatMessage.setMySend(true);
            chatMessage.setRead(true);
            chatMessage.setSyncMessage(true);
            chatMessage.setMessageState(1);
            // Both conditions are required. A fire message from someone else keeps the converter's
            // myneedfire value.
            if (mMessage.getFire() == 1 && mMessage.isMySend()) {
                chatMessage.setMyneedfire(1);
            }
            Friend f = FriendDao.getInstance().getFriend(mMessage.getUserId());
            if (f != null) {
                boolean success = ChatMessageDao.getInstance().saveNewMuchChatMessage(mMessage.getUserId(), chatMessage, false);
                if (success) {
                    MessageReciverEvent.post(new MessageReciverEvent(true, mMessage.getUserId(), null, chatMessage));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                }
            }
        }

        // Archived group messages keep the converter's mySend and read flags, get state 1 and,
        // like sync copies, never mark unread.
        @Override
        public void onMamMessage(MMessage mMessage) {
            Applog.systemOut(TAG + "------收到群聊归档消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend() + " mMessage:" + mMessage);
            Applog.infoTest(TAG + "------收到群聊归档消息---- getUserId:" + mMessage.getUserId() + " mMessage getObjectId:" + mMessage.getObjectId() + "mMessage.getTimeSend():" + mMessage.getTimeSend() + " mMessage:" + mMessage);
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
            chatMessage.setMySend(chatMessage.isMySend());
            chatMessage.setMessageState(1);
            if (mMessage.getFire() == 1 && mMessage.isMySend()) {
                chatMessage.setMyneedfire(1);
            }
            Friend f = FriendDao.getInstance().getFriend(mMessage.getUserId());
            if (f != null) {
                boolean success = ChatMessageDao.getInstance().saveNewMuchChatMessage(mMessage.getUserId(), chatMessage, false);
                if (success) {
                    MessageReciverEvent.post(new MessageReciverEvent(true, mMessage.getUserId(), null, chatMessage));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                }
            }
        }

        // Stored under getObjectId(), the room jid. After a successful save it also rewrites the
        // member's nickname in the stored room messages and posts RoomMemberNameChangeEvent. An
        // archived copy does not count as unread.
        @Override
        public void onMessageRoomMemberChangeName(MMessage mMessage) {
            // 存数据库
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
            // The text is the user string, the member's old display name from getToUserName(), the
            // change_nickname string and the new name in quotes.
            chatMessage.setContent(getString(R.string.user) + mMessage.getToUserName() + getString(R.string.change_nickname) + " ‘" + mMessage.getContent() + "’");
            chatMessage.setType(10);
            chatMessage.setMySend(false);
            chatMessage.setRead(false);
            boolean success = ChatMessageDao.getInstance().saveNewMuchChatMessage(mMessage.getObjectId(), chatMessage, false);
            if (success) {
                MessageReciverEvent.post(new MessageReciverEvent(true, mMessage.getObjectId(), null, chatMessage));
                MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                ChatMessageDao.getInstance().updateMuchNickName(mMessage.getObjectId(), mMessage.getToUserId(), mMessage.getContent());
                /** 通知群成员修改群昵称 */
                RoomMemberNameChangeEvent.post(new RoomMemberNameChangeEvent(mMessage.getObjectId(), mMessage.getToUserId(), mMessage.getContent()));
                // 归档消息不计入未读
                if (!mMessage.isMamMessage())
                    markUnread(true, mMessage.getObjectId(), null);
            }
        }

        // The room name is updated in FriendDao before the line is saved, so it changes even if
        // the save fails. The flag 1 passed here is 0 when reRoomNameText rebuilds a name from
        // members.
        @Override
        public void onMessageRoomChangeName(MMessage mMessage) {
            Applog.systemOut("------onMessageRoomChangeName----- " + mMessage.getContent());
            FriendDao.getInstance().updateMucFriendRoomName(mMessage.getObjectId(), mMessage.getContent(), 1);
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
            chatMessage.setMySend(false);
            chatMessage.setRead(false);
            chatMessage.setContent(getString(R.string.changed_groupname) + mMessage.getContent());
            chatMessage.setType(10);
            boolean success = ChatMessageDao.getInstance().saveNewMuchChatMessage(mMessage.getObjectId(), chatMessage, false);
            if (success) {
                MessageReciverEvent.post(new MessageReciverEvent(true, mMessage.getObjectId(), null, chatMessage));
                MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                /** 通知修改群名称 */
                RoomNameChangeEvent.post(new RoomNameChangeEvent(mMessage.getObjectId(), mMessage.getContent()));
                // 归档消息不计入未读
                if (!mMessage.isMamMessage())
                    markUnread(true, mMessage.getObjectId(), null);
            }
        }

        // Stores the new announcement as a system line and posts RoomNoticeChangeEvent. Unlike the
        // name-change handlers, it marks unread even for archived copies.
        @Override
        public void onMessageRoomChangeNotice(MMessage mMessage) {
            // 存数据库
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
            chatMessage.setMySend(false);
            chatMessage.setRead(false);
            chatMessage.setContent(getString(R.string.announcement) + mMessage.getContent());
            chatMessage.setType(10);

            // With enableAtAll and a known room, the line becomes a type 1 message from the room
            // creator. Its filePath is the JSON array ["99999"] and its text starts with the
            // at_all string. It counts as sent when the creator is the logged-in user.
            if (ChannelUtil.enableAtAll) {
                String objectId = chatMessage.getObjectId();
                Friend f = FriendDao.getInstance().getFriend(objectId);
                if (f != null) {
                    chatMessage.setFromUserId(f.getRoomCreateUserId());
                    if (f.getRoomCreateUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                        chatMessage.setMySend(true);
                    } else {
                        chatMessage.setMySend(false);
                    }

                    chatMessage.setFilePath(JSON.toJSONString(new String[]{"99999"}));
                    chatMessage.setContent(getString(R.string.at_all) + " " + mMessage.getContent());
                    chatMessage.setType(1);
                }
            }
            boolean success = ChatMessageDao.getInstance().saveNewMuchChatMessage(mMessage.getObjectId(), chatMessage, false);
            if (success) {
                MessageReciverEvent.post(new MessageReciverEvent(true, mMessage.getObjectId(), null, chatMessage));
                MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                /** 通知群成员修改群公告 */
                RoomNoticeChangeEvent.post(new RoomNoticeChangeEvent(mMessage.getObjectId(), mMessage.getContent()));
                markUnread(true, mMessage.getObjectId(), null);
            }
        }

        // Removes the member from the room's member table, looked up through the room's Friend
        // row, and then saves an exit line. Without a Friend row the table is untouched but the
        // line is still saved.
        @Override
        public void onMessageRoomMemberDelete(MMessage mMessage) {
            Applog.print(TAG + "----onMessageRoomMemberDelete message:" + mMessage);
            Friend f = FriendDao.getInstance().getFriend(mMessage.getObjectId());
            if (f != null) {
                GroupMembersDao.getInstance().deleteRoomMember(f.getRoomId(), mMessage.getToUserId());
            }

            // The name starts as the name in the message. A Friend of the login user's domain
            // replaces it with unknown_user when the friend is hidden, has no local contact and
            // its show name is just the phone number. Otherwise it uses the show name.
            String show = mMessage.getToUserName();
            Friend friend = FriendDao.getInstance().getFriend(mMessage.getToUserId(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            if (friend != null) {
                LocalContact contact = LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getToTelephone());
                if (friend.getHidden() == 1 && contact == null && friend.getShowName().equals(friend.getToTelephone())) {
                    show = getString(R.string.unknown_user);
                } else {
                    show = friend.getShowName();
                }
            }
            // 存数据库
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
            chatMessage.setMySend(false);
            chatMessage.setRead(false);
            chatMessage.setContent(getString(R.string.user) + show + getString(R.string.exits_rooms));
            chatMessage.setType(10);
            boolean success = ChatMessageDao.getInstance().saveNewMuchChatMessage(mMessage.getObjectId(), chatMessage, false);
            if (success) {
                MessageReciverEvent.post(new MessageReciverEvent(true, mMessage.getObjectId(), null, chatMessage));
                MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                markUnread(true, mMessage.getObjectId(), null);
            }
        }

        // When the logged-in user is the one added and the room is unknown, it creates the room
        // and joins it. It adds the new member to an already loaded member table and saves a join
        // line only for other users.
        @Override
        public void onMessageRoomMemberAdd(String stanzaId, MMessage mMessage, boolean needLoadMember) {
            if (mMessage.getToUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                // 本地库没有该房间时先创建该群并加入
                Friend f = FriendDao.getInstance().getFriend(mMessage.getObjectId());
                // Both conditions must hold. If needLoadMember is false, an unknown room is not
                // created here.
                if (f == null && needLoadMember) {
                    MucRoom room = new MucRoom();
                    room.setJid(mMessage.getObjectId());
                    room.setName(mMessage.getContent());
                    room.setId(mMessage.getFileName());
                    room.setTimeSend(mMessage.getTimeSend());
                    // The MucRoom is built from the message: jid from objectId, name from content,
                    // room id from fileName. It goes through roomListener.onRoomAdded so that the
                    // Friend row and invite line are created in one place.
                    roomListener.onRoomAdded(stanzaId, room);
                    int currentTime = (int) (DateUtil.getRealTime() / 1000);
                    Applog.systemOut("---邀请入群-907---  getObjectId " + mMessage.getObjectId() + " roomId:" + mMessage.getFileName() + "currentTime: " + currentTime + "TimeSend: " + mMessage.getTimeSend());
                    Applog.info("---邀请入群-907---  getObjectId " + mMessage.getObjectId() + " roomId:" + mMessage.getFileName() + "currentTime: " + currentTime + "TimeSend: " + mMessage.getTimeSend());
                    // timeSend is in seconds and Date expects milliseconds. Example: 60 becomes
                    // new Date(60000L).
                    RoomChatManager.getInstanse().joinRoom(mMessage.getObjectId(), new Date(mMessage.getTimeSend() * 1000L));
                }
            }

            // 已加载过群成员时把新成员存入本地
            List<RoomMember> members = GroupMembersDao.getInstance().getRoomMembers(mMessage.getFileName());
            // A missing or empty table is left as is; only a table that was loaded before gets the
            // new member appended.
            if (members != null && !members.isEmpty()) {
                RoomMember inviteMember = new RoomMember();
                inviteMember.setUserId(mMessage.getToUserId());
                inviteMember.setNickName(mMessage.getToUserName());
                GroupMembersDao.getInstance().saveRoomMember(mMessage.getFileName(), inviteMember);
            }

            String show = mMessage.getToUserName();
            Friend friend = FriendDao.getInstance().getFriend(mMessage.getToUserId(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            if (friend != null) {
                LocalContact contact = LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getToTelephone());
                if (friend.getHidden() == 1 && contact == null && friend.getShowName().equals(friend.getToTelephone())) {
                    show = getString(R.string.unknown_user);
                } else {
                    // With isFileTransfer on and the login user as the added member, the name from
                    // the message is kept instead of the Friend's show name.
                    if (ChannelUtil.isFileTransfer && mMessage.getToUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                        show = mMessage.getToUserName();
                    } else {
                        show = friend.getShowName();
                    }
                }
            }

            // 存数据库
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
            chatMessage.setMySend(false);
            chatMessage.setRead(false);
            chatMessage.setType(10);
            // No join line is saved for the logged-in user's own addition. That conversation's
            // first line is the invite text written by roomInviteMsg.
            if (!mMessage.getToUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                chatMessage.setContent(getString(R.string.user) + show + getString(R.string.join_room));
                boolean success = ChatMessageDao.getInstance().saveNewMuchChatMessage(mMessage.getObjectId(), chatMessage, false);
                if (success) {
                    MessageReciverEvent.post(new MessageReciverEvent(true, mMessage.getObjectId(), null, chatMessage));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                    markUnread(true, mMessage.getObjectId(), null);
                }
            }
        }

    };

    /**
     * Looks for a buffered receipt whose content equals the message's packet id and whose domain
     * matches. It applies read state 3, posts the read event (or the fire event when fire is
     * non-zero) and removes that receipt. It returns false when the buffer is empty or nothing
     * matches.
     */
    private boolean isSyncSingleMessageReaded(ChatMessage chatMessage) {
        if (unResolveReadeds.size() <= 0)
            return false;
        // Only the first match is handled. Returning right after remove ends the for-each before
        // the list is iterated again, which avoids a ConcurrentModificationException.
        for (MMessage unResolvedMessage : unResolveReadeds) {
            if (unResolvedMessage.getContent().equals(chatMessage.getPacketId()) && unResolvedMessage.getIbcDomain().equals(chatMessage.getIbcdomain())) {
                ChatMessageDao.getInstance().updateSingleMessageRead(unResolvedMessage.getUserId(), unResolvedMessage.getContent(), 3, unResolvedMessage.getIbcDomain(), 0, 1);
                int fire = unResolvedMessage.getFire();
                if (fire == 0) {
                    MessageIsReadEvent.post(new MessageIsReadEvent(unResolvedMessage.getContent(), 3, fire));
                } else {
                    MessageIsFireEvent.post(new MessageIsFireEvent(unResolvedMessage.getContent(), 0, 3, 1));
                }
                unResolveReadeds.remove(unResolvedMessage);
                return true;
            }
        }
        return false;

    }

    /**
     * Handles control messages: read receipts, revokes, self-destruct, log upload, account
     * disable, organization updates, bulk deletes and PC login changes. Receipts and revokes
     * tolerate arriving before the message they refer to, by buffering or by retrying.
     */
    private ISpecialMessageReceiverListener specialMessageReceiverListener = new ISpecialMessageReceiverListener() {
        @Override
        public void onMessageReaded(final MMessage mMessage) {
            Applog.systemOut("------onMessageReaded---- " + mMessage);
            Applog.infoTest("------onMessageReaded---- " + mMessage);
            // An empty room id marks a one-to-one receipt. Its content carries the packet id of
            // the message that was read.
            if (TextUtils.isEmpty(mMessage.getRoomId())) {
                int fire = mMessage.getFire();
                // 判断有无此消息
                ChatMessage singleMessage = ChatMessageDao.getInstance().getSingleMessage(mMessage.getUserId(), mMessage.getIbcDomain(), mMessage.getContent());
                // 不存在则暂存，等消息到达后再处理
                if (singleMessage == null) {
                    // The receipt is buffered, and the update and event below still run.
                    // isSyncSingleMessageReaded applies it again once the message is stored.
                    unResolveReadeds.add(mMessage);
                }
                // The boolean result is not used; the event is posted whether or not a row
                // changed.
                boolean success = ChatMessageDao.getInstance().updateSingleMessageRead(mMessage.getUserId(), mMessage.getContent(), 3, mMessage.getIbcDomain(), 0, 1);
                if (fire == 0) {
                    MessageIsReadEvent.post(new MessageIsReadEvent(mMessage.getContent(), 3, fire));
                } else {
                    MessageIsFireEvent.post(new MessageIsFireEvent(mMessage.getContent(), 0, 3, 1));
                }
            } else {
                // Group receipts are handled only when ChannelUtil.isGroupReceipt is on and the
                // message is not a fire message. Each group, packet, reader, type 26 and time
                // combination is stored once, and the event is posted only for the first copy.
                if (ChannelUtil.isGroupReceipt && mMessage.getFire() != 1) {
                    String groupId = mMessage.getRoomId();
                    String packetTd = mMessage.getContent();
                    String toUserId = mMessage.getUserId();
                    int timeSend = mMessage.getTimeSend();

                    Applog.systemOut(TAG + " onMessageReaded userId:" + toUserId);
                    Applog.info(TAG + " onMessageReaded userId:" + toUserId);
                    // 判断本地是否已存在本人已读该类型的回显消息,存在直接弃掉
                    boolean isExist = ReceiptMessageDao.getInstance().existReceiptMessage(groupId, packetTd, toUserId, 26, timeSend);

                    Applog.systemOut(TAG + " onMessageReaded isExist:" + isExist);
                    Applog.info(TAG + " onMessageReaded isExist:" + isExist);

                    if (!isExist) {
                        // 存储接收到到已读信息
                        ReceiptMessageDao.getInstance().updateReceiptMessage(groupId, packetTd, toUserId, 26, timeSend);
                        MessageGroupIsReadEvent.post(new MessageGroupIsReadEvent(groupId, packetTd));
                    }
                }
            }
        }

        // A receipt from the peer goes through onMessageReaded. For a receipt the user made on
        // another device, only fire messages are handled. The message is marked destroyed, the
        // preview is rebuilt from the one message the DAO returns for that time, and the
        // conversation is marked read.
        @Override
        public void onSyncMessageReaded(MMessage mMessage) {
            Applog.systemOut("------onSyncMessageReaded---- " + mMessage);
            Applog.info("------onSyncMessageReaded---- " + mMessage.getObjectId());
            if (!mMessage.isSyncMySend()) {
                onMessageReaded(mMessage);
            } else {
                // 自己在其他端读了阅后即焚消息，刷新会话和未读状态
                if (mMessage.getFire() == 1) {
                    // The message is keyed by getMessageId() here, where peer receipts use
                    // getContent().
                    ChatMessageDao.getInstance().updateSingleMessageRead(mMessage.getUserId(), mMessage.getMessageId(), 0, mMessage.getIbcDomain(), 1, 0);
                    MessageIsFireEvent.post(new MessageIsFireEvent(mMessage.getMessageId(), 1, 0, 0));

                    List<ChatMessage> lastMessages = ChatMessageDao.getInstance().getSingleChatMessageForLTTimeSend(mMessage.getUserId(), mMessage.getIbcDomain(), mMessage.getTimeSend(), 1L);
                    ChatMessage chatMessage = lastMessages.isEmpty() ? null : lastMessages.get(0);
                    String message_hint;
                    // The preview is empty when no message comes back, the burn string for a fire
                    // message, and the message's content otherwise.
                    if (chatMessage == null) {
                        message_hint = "";
                    } else if (chatMessage.getFire() == 1) {
                        message_hint = getString(R.string.you_receiver_burn_after_reading);
                    } else {
                        message_hint = chatMessage.getContent();
                    }
                    FriendDao.getInstance().cleanLastMessage(mMessage.getUserId(), mMessage.getIbcDomain(), false, message_hint);
                    // Along with markUserMessageUnRead(..., false) below, this refreshes the badge
                    // counts after the conversation is marked read.
                    MsgNumUpdateEvent.post(new MsgNumUpdateEvent(0, 1));

                    FriendDao.getInstance().markUserMessageUnRead(mMessage.getUserId(), mMessage.getIbcDomain(), false);
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                }
            }
        }

        // Applies the same read state 3 and fire event as a peer's fire receipt, keyed by message
        // id.
        @Override
        public void onFiredMessageAutoDestroy(MMessage mMessage) {
            ChatMessageDao.getInstance().updateSingleMessageRead(mMessage.getUserId(), mMessage.getMessageId(), 3, mMessage.getIbcDomain(), 0, 1);
            MessageIsFireEvent.post(new MessageIsFireEvent(mMessage.getMessageId(), 0, 3, 1));
        }

        // Zips and uploads the app logs on request. Both upload callbacks are empty, so the result
        // is ignored.
        @Override
        public void onMessageNeedUploadLogs() {
            AppLogUpload.uploadZipFile(new IBaseUploadCallback() {

                @Override
                public void onUploadDataSuccess() {

                }

                @Override
                public void onUploadDataError(int code) {

                }
            });
        }

        // Replaces a revoked message with a type 10 line reading "你" (own message) or the quoted
        // sender name, followed by msg_sender_revoked. The conversation preview is updated only
        // when the revoked message is not older than the last one. When the message is not stored
        // yet, the handler sleeps and calls itself again.
        @Override
        public void onMessageRevoke(final MMessage mMessage, final boolean isSingleChat) {
            Applog.systemOut("---------onMessageRevoke----- mMessage:" + mMessage);
            Applog.infoTest("---------onMessageRevoke----- mMessage:" + mMessage);
            String content = "";
            // The null checks on imUserConfig and loginUser cover a revoke that arrives before the
            // user config exists; it is then shown with the sender's name.
            if (!TextUtils.isEmpty(mMessage.getFromUserId()) && ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null && mMessage.getFromUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                content = "你";
            } else {
                content = "\"" + mMessage.getFromUserName() + "\"";
            }
            content += getString(R.string.msg_sender_revoked);
            if (isSingleChat) {
                // 优先判断是否有这个消息
                ChatMessage singleMessage = ChatMessageDao.getInstance().getSingleMessage(mMessage.getUserId(), mMessage.getIbcDomain(), mMessage.getContent());
                if (singleMessage != null) {
                    int singleLastSecond = FriendDao.getInstance().getSingleLastTimeSend(mMessage.getUserId());
                    Applog.systemOut(TAG + " onMessageRevoke singleMessage lastSecond:" + singleLastSecond);
                    Applog.info(TAG + " onMessageRevoke singleMessage lastSecond:" + singleLastSecond);
                    // The preview changes only for the newest message. Example: if the last time
                    // is 500, a revoke at 500 or later rewrites the preview, and one at 400 only
                    // rewrites the stored message.
                    if (mMessage.getTimeSend() >= singleLastSecond) {
                        FriendDao.getInstance().cleanLastMessage(mMessage.getUserId(), mMessage.getIbcDomain(), false, content);
                    }
                    ChatMessageDao.getInstance().updateSingleMessageType(10, mMessage.getUserId(), mMessage.getContent(), content, mMessage.getIbcDomain(), mMessage.getTimeSend());
                    MessageHadRevokedReceiverEvent.post(new MessageHadRevokedReceiverEvent(mMessage.getContent(), mMessage.getIbcDomain(), mMessage.getUserId(), false));
                } else {
                    int retryTimes = mMessage.getRetryTimes();
                    Applog.systemOut("----------onMessageRevoke---延迟处理-- " + retryTimes);
                    // retryTimes allows at most two retries of 1500 ms each. Starting at 0: sleep
                    // and recurse with 1; still missing, sleep and recurse with 2; still missing,
                    // stop. The thread is blocked for up to 3000 ms.
                    if (retryTimes <= 1) {
                        // 消息尚未入库，稍后重试
                        try {
                            Thread.sleep(1500);
                            mMessage.setRetryTimes(retryTimes + 1);
                            onMessageRevoke(mMessage, isSingleChat);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // 优先判断是否有这个消息
                ChatMessage muchMessage = ChatMessageDao.getInstance().getMuchMessage(mMessage.getUserId(), mMessage.getContent());
                // The group branch keys by room jid, updates the preview with the group flag true
                // and applies the same retry rule as the single-chat branch.
                if (muchMessage != null) {
                    int lastSecond = FriendDao.getInstance().getLastTimeSend(mMessage.getUserId());
                    Applog.systemOut(TAG + " onMessageRevoke muchMessage lastSecond:" + lastSecond);
                    Applog.info(TAG + " onMessageRevoke muchMessage lastSecond:" + lastSecond);
                    // 撤回的是最后一条消息时更新会话
                    if (mMessage.getTimeSend() >= lastSecond) {
                        FriendDao.getInstance().cleanLastMessage(mMessage.getUserId(), mMessage.getIbcDomain(), true, content);
                    }

                    // 撤回的是最后一条@消息时清除@标识
                    if (MessageHelper.isAt(muchMessage)) {
                        // When the revoked message was an @ mention not older than the last @
                        // time, the room's @ flag is cleared so the mention badge goes away.
                        int lastSecondAt = FriendDao.getInstance().getLastTimeSendAt(mMessage.getUserId());
                        if (mMessage.getTimeSend() >= lastSecondAt) {
                            FriendDao.getInstance().cleanAtFlag(mMessage.getUserId(), null);
                        }
                        Applog.systemOut(TAG + " onMessageRevoke: lastTimeSendAt:" + lastSecondAt);
                        Applog.info(TAG + " onMessageRevoke: lastTimeSendAt:" + lastSecondAt);
                    }
                    ChatMessageDao.getInstance().updateMuchMessageType(10, mMessage.getUserId(), mMessage.getContent(), content, mMessage.getTimeSend());

                    MessageHadRevokedReceiverEvent.post(new MessageHadRevokedReceiverEvent(mMessage.getContent(), mMessage.getIbcDomain(), mMessage.getUserId(), true));
                } else {
                    int retryTimes = mMessage.getRetryTimes();
                    Applog.systemOut("----------onMessageRevoke---延迟处理-- " + retryTimes);
                    if (retryTimes <= 1) {
                        try {
                            Thread.sleep(1500);
                            mMessage.setRetryTimes(retryTimes + 1);
                            onMessageRevoke(mMessage, isSingleChat);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Shows the user_disable toast and posts ExceptionLogoutEvent with "key_account_disabled".
        @Override
        public void onMessageUserDisable() {
            ToastUtils.showLongToast(R.string.user_disable);
            ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_account_disabled"));
        }

        /**
         * 方法描述：通知需要更新用最新的组织结构
         *
         */
        @Override
        public void onMessageNeedUpdateOrganization(int createdAt) {
            // Acts only when createdAt is newer than the stored lastCompany. The new value is
            // written into ServiceInfo first, so getCreated_at() in the callback returns
            // createdAt. Example: lastCompany 100 and createdAt 150: on success lastCompany
            // becomes 150 and a second 150 is ignored; on failure it stays 100 and a repeat
            // triggers again.
            int lastCompany = IMUserSpUtil.getInstanse().getLastCompany();

            Applog.systemOut("-------onMessageNeedUpdateOrganization---- " + createdAt + " " + lastCompany);
            // 需要更新组织机构
            if (createdAt > lastCompany) {
                Applog.systemOut("-----需要更新组织架构----- " + createdAt + " " + lastCompany);

                final ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
                serviceInfo.setCreated_at(createdAt);
                NetworkUserSpUtil.getInstanse().setServiceInfo(serviceInfo);

                // 立刻通知UI更新
                CompanyNeedUpdateUIEvent.post(new CompanyNeedUpdateUIEvent());
                NewFriendNumEvent.post(new NewFriendNumEvent());
                OrganChangeEvent.post(new OrganChangeEvent());

                // Unlike handleServiceConfigChange, this load is started on the calling thread,
                // and the UI events above have already been posted before it finishes.
                CompanyDataLoader.loadGroupInfo("0", new CompanyDataLoader.OnLoadListener() {
                    @Override
                    public void onLoaded(boolean isSuccess, String groupId) {
                        if (isSuccess) {
                            // 更新成功
                            IMUserSpUtil.getInstanse().setLastCompany(serviceInfo.getCreated_at());
                            IMUserSpUtil.getInstanse().setCompanyDataLoaded(true);
                            Applog.systemOut("-----需要更新组织架构-----sucess");
                        } else {
                            Applog.systemOut("-----需要更新组织架构----- failed");
                        }
                    }
                });
            }

        }

        /**
         * 删除指定时间范围内该用户的单聊和群聊消息，并更新会话的最后一条消息
         */
        @Override
        public void onMessageNeedDeleteMessages(MMessage mMessage, int timeSend, int earliestTimeSend) {
            // chatMessage is a carrier whose content is reset before every updateLastChatMessage
            // call. It is first used for the one-to-one conversation with getToUserId() and then
            // for each room conversation.
            ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);

            Applog.systemOut("onMessageNeedDeleteMessages：" + mMessage.getToUserId());
            // 删除时间范围内的单聊消息
            ChatMessageDao.getInstance().deleteSingleMessage(mMessage.getToUserId(), mMessage.getIbcDomain(), timeSend, earliestTimeSend);
            // 更新最后一条消息
            List<ChatMessage> messages = ChatMessageDao.getInstance().getSingleChatMessageForLTTimeSend(mMessage.getToUserId(), mMessage.getIbcDomain(), 0, 1L);
            // Picks the content of the single message the DAO returns for time 0 with limit 1L, or
            // "" when the conversation is now empty.
            if (messages.size() > 0) {
                chatMessage.setContent(messages.get(0).getContent());
            } else {
                chatMessage.setContent("");
            }
            FriendDao.getInstance().updateLastChatMessage(mMessage.getToUserId(), chatMessage, false, false, false);

            // 删除时间范围内的群聊消息，并更新最后一条消息
            List<Friend> friends = FriendDao.getInstance().getAllRoomsMsg();
            // Goes through every room conversation, deletes this user's messages in the range one
            // at a time and then rebuilds that room's preview the same way.
            for (Friend friend : friends) {
                List<ChatMessage> messageList = ChatMessageDao.getInstance().getMuchChatMessages(friend.getUserId(), mMessage.getToUserId(), timeSend, earliestTimeSend);
                if (messageList != null && messageList.size() > 0) {
                    for (ChatMessage chatMessage2 : messageList) {
                        ChatMessageDao.getInstance().deleteMuchMessage(friend.getUserId(), chatMessage2);
                    }
                }

                List<ChatMessage> messageList2 = ChatMessageDao.getInstance().getMuchChatMessageForLTTimeSend(friend.getUserId(), 0, 1L);
                if (messageList2.size() > 0) {
                    chatMessage.setContent(messageList2.get(0).getContent());
                } else {
                    chatMessage.setContent("");
                }
                FriendDao.getInstance().updateLastChatMessage(friend.getUserId(), chatMessage, true, false, false);
            }

            MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        }

        // Clears every conversation and then forces a logout. Each Friend row has its message
        // state reset, except "10005", and its message table deleted: the single-chat table for
        // roomFlag 0, the group table otherwise.
        @Override
        public void onMessageDelete() {
            Applog.systemOut("onMessageDelete");
            // If queryForAll throws SQLException, friends stays null and nothing is deleted, but
            // the logout event below is still posted.
            List<Friend> friends = null;
            try {
                //获取好友列表
                friends = FriendDao.getInstance().friendDao.queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (friends != null) {
                for (Friend friend : friends) {
                    if (!friend.getUserId().equals("10005")) {
                        FriendDao.getInstance().resetFriendMessage(friend.getUserId());
                    }
                    if (friend.getRoomFlag() == 0) {
                        ChatMessageDao.getInstance().deleteSingleMessageTable(friend.getUserId(), friend.getDomain());
                    } else {
                        ChatMessageDao.getInstance().deleteMuchMessageTable(friend.getUserId());
                    }

                }
            }
            // Posted on every path with "key_normal_logout".
            ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_normal_logout"));
        }

        // Stores the PC login state statically on ModuleIMUIManager and posts the change for the
        // UI.
        @Override
        public void onMessagePCLoginStatusChange(boolean isPCLogin) {
            ModuleIMUIManager.isPCLogin = isPCLogin;
            ComputerLoginStatusChangeEvent.post(new ComputerLoginStatusChangeEvent(isPCLogin));
        }

    };

    /**
     * Turns send and upload status changes for outgoing messages into DAO updates and ack events.
     * Type 26 messages have their own branch that returns early.
     */
    private IMessageStatusListener messageStatusListener = new IMessageStatusListener() {
        @Override
        public void onMessageStatusChange(MMessage mMessage, final boolean isGroup, int status) {
            Applog.systemOut("-------onMessageStatusChange------ " + mMessage + " " + isGroup + " " + status);
            Applog.infoTest("-------onMessageStatusChange------ " + mMessage + " " + isGroup + " " + status);
            // For type 26 only status 2 is handled. It clears the is-send flag of the message
            // named by the content, one-to-one or group depending on the room id, and posts the
            // failure and ack events. Other statuses do nothing, and MessageAckEvent is not
            // posted.
            if (mMessage.getType() == 26) {
                if (status == 2) {
                    Applog.systemOut(TAG + " onMessageStatusChange mMessage.getUserId()" + mMessage.getUserId() + " mMessage:" + mMessage);
                    Applog.info(TAG + " onMessageStatusChange mMessage.getUserId()" + mMessage.getUserId() + " mMessage:" + mMessage);
                    if (TextUtils.isEmpty(mMessage.getRoomId())) {
                        ChatMessageDao.getInstance().updateChatMessageIsSend(mMessage.getUserId(), mMessage.getContent(), 0, mMessage.getIbcDomain());
                        ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(mMessage.getUserId(), mMessage.getIbcDomain(), mMessage.getContent());
                        if (chatMessage != null) {
                            UpdateSendMessageFailedEvent.post(new UpdateSendMessageFailedEvent(chatMessage));
                        }
                    } else {
                        ChatMessageDao.getInstance().updateGroupMessageIsSend(mMessage.getRoomId(), mMessage.getContent(), 0);
                        ChatMessage chatMessage = ChatMessageDao.getInstance().getMuchMessage(mMessage.getRoomId(), mMessage.getContent());
                        if (chatMessage != null) {
                            UpdateSendMessageFailedEvent.post(new UpdateSendMessageFailedEvent(chatMessage));
                        }
                    }
                    MessageIsSendAckEvent.post(new MessageIsSendAckEvent(mMessage.getUserId(), mMessage.getContent(), 0));
                }
                return;
            }

            // Statuses 0, 1 and 2 update the send state. Statuses 3 and 4 record a finished upload
            // with the content and thumbnail paths. Any other status changes nothing but still
            // reaches MessageAckEvent.
            if (status == 0 || status == 1 || status == 2) {
                if (isGroup) {
                    ChatMessageDao.getInstance().updateMucMessageSendState(mMessage.getUserId(), mMessage.getMessageId(), status);
                } else {
                    ChatMessageDao.getInstance().updateSingleMessageSendState(mMessage.getUserId(), mMessage.getMessageId(), status, mMessage.getIbcDomain());
                }
            } else if (status == 3 || status == 4) {
                if (isGroup) {
                    ChatMessageDao.getInstance().updateMuchMessageUploadState(mMessage.getUserId(), mMessage.getMessageId(), true, mMessage.getContent(), mMessage.getThumburl(), mMessage.getThumburlFilePath());
                } else {
                    ChatMessageDao.getInstance().updateSingleMessageUploadState(mMessage.getUserId(), mMessage.getMessageId(), true, mMessage.getContent(), mMessage.getIbcDomain(), mMessage.getThumburl(), mMessage.getThumburlFilePath());
                }
            }
            MessageAckEvent.post(new MessageAckEvent(mMessage.getUserId(), mMessage.getMessageId(), status));
        }
    };

    /**
     * Handles friend requests, changes to friend relationships and remark-name changes that come
     * as friend messages, including copies synced from the user's other devices.
     */
    private IFriendMessageListener friendMessageListener = new IFriendMessageListener() {
        // Saving comes before the notification, but showNotifyFriendMessage looks only at the
        // message type, so it fires for type 503 even when saveNewFriendMessage returned early.
        @Override
        public void onFriendMessage(MFriendMessage mMessage) {
            Applog.systemOut("-------onFriendMessage------ " + mMessage);
            saveNewFriendMessage(mMessage);
            showNotifyFriendMessage(mMessage);
        }

        /**
         * 方法描述：处理其他端同步过来的好友消息
         */
        @Override
        public void onSyncFriendMessage(MFriendMessage mMessage) {
            Applog.systemOut("-------onSyncFriendMessage------ " + mMessage);
            // Types 501 and 508 raise the new-friend record to level 2 and run the add-friend
            // steps. Types 500 and 503 raise it to 3 and refresh cards. If ascensionNewFriend
            // returns false, the handler stops without any follow-up work.
            switch (mMessage.getType()) {
                //添加为好友
                case 501:
                case 508:
                {
                    if (!NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(mMessage), 2))
                        return;
                    FriendHelper.addFriendExtraOperation(mMessage.getUserId(), mMessage.getIbcDomain());
                    ChatMessageDao.getInstance().getDao(mMessage.getUserId(), mMessage.getIbcDomain());
                }
                    break;
                case 500:
                case 503: {
                    if (!NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(mMessage), 3))
                        return;
                    CardUIUpdateEvent.post(new CardUIUpdateEvent());
                }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onSyncFriendNickNameMessage(MFriendMessage fMessage) {
            String userId = fMessage.getUserId();
            String content = fMessage.getContent();
            String ibcDomain = fMessage.getIbcDomain();
            Friend friend = FriendDao.getInstance().getFriend(userId, ibcDomain);
            // The remark is written to FriendDao before the null check, so it is stored even when
            // no Friend row was found.
            FriendDao.getInstance().setRemarkName(userId, content, ibcDomain);
            if (friend == null) {
                return;
            }
            String telephone = friend.getToTelephone();
            // 本地用户修改生效
            LocalContact contact = LocalContactDao.getInstance().getLocalContactsFromPhone(telephone);
            // A local phone contact with the friend's number gets the same remark, along with its
            // full and initial pinyin spellings from CharacterParser, so contact search matches
            // the new name.
            if (contact != null) {
                contact.setRemarkName(content);
                contact.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(content));
                contact.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(content));
                LocalContactDao.getInstance().createOrUpdateContact(contact);
            }

            // Only the in-memory Friend is updated here, and it is handed to
            // UpdateFriendInfoEvent.
            friend.setRemarkName(content);
            CardUIUpdateEvent.post(new CardUIUpdateEvent(content, telephone));
            LocalContactsLoadEvent.post(new LocalContactsLoadEvent());
            MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
            UpdateFriendInfoEvent.post(new UpdateFriendInfoEvent(friend));
        }
    };

    /**
     * No binder is provided; clients start the service and reach it only through ModuleIMManager
     * and EventBus.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * When either config is missing it calls stopSelf. Otherwise it registers all listeners first,
     * so no IM callback is missed, and then starts the network receiver and any pending data
     * loads. EventBus is registered on both paths, which matches the unconditional unregister in
     * onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Applog.systemOut("-----IMService----onCreate---- " + this);
        Applog.info("-----IMService----onCreate----");
        if (ModuleIMManager.imServerConfig == null || ModuleIMManager.imUserConfig == null) {
            Applog.systemOut("-----IMService----stopSelf----");
            Applog.info("-----IMService----stopSelf----");
            stopSelf();
        } else {
            // Clears the logout flag on the IM user config before any connect can happen.
            ModuleIMManager.imUserConfig.isLogout = false;
            ModuleIMManager.registerConnectListener(connectListener);
            ModuleIMManager.registerRoomListener(roomListener);
            ModuleIMManager.registerSingleMessageReceiveListener(singleMessageReceiveListener);
            ModuleIMManager.registerRoomMessageReceiveListener(roomMessageReceiveListener);
            ModuleIMManager.registerMessageStatusListener(messageStatusListener);
            ModuleIMManager.registerFriendMessageListener(friendMessageListener);
            ModuleIMManager.regitserSpecialMessageReceiverListener(specialMessageReceiverListener);
            ModuleIMManager.registerMultiCallMessageReceiverListener(multiCallMessageReceiverListener);
            // The receiver is registered only here, together with isNormalCreate.
            registerNetListener();
            // 加载好友信息
            if (!IMAppSpUtil.getInstanse().getInitContacts() || IMAppSpUtil.getInstanse().getContactsException()) {
                // 加载联系人
                ContactsUtils.getAllFriendFromServer(getAllFriendListener);
            }

            // 加载群组信息
            if (!IMAppSpUtil.getInstanse().getInitRoom()) {
                // Rooms reload only while initRoom is false. Contacts also reload after a failed
                // load through the contactsException flag.
                ContactsUtils.getAllRoomsFromServer(getAllRoomsListener);
            }
            // Cancels the interval of the RxTimer named by getClass().getSimpleName(); onDestroy
            // cancels the same timer.
            RxTimerManager.getInstance().getRxTimer(getClass().getSimpleName()).cancelInterval();
            isNormalCreate = true;
        }
        EventBusUtil.register(this);
    }

    /**
     * START_NOT_STICKY means Android does not recreate the service after killing it unless start
     * intents are pending. checkAlive restarts it by calling startService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Applog.systemOut("-----IMService----onStartCommand----");
        Applog.info("-----IMService----onStartCommand----");
        return START_NOT_STICKY;
    }

    /**
     * Tears down in the reverse order of onCreate. The receiver is unregistered only if it was
     * registered, then EventBus, then ModuleIMManager.close() and the named timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Applog.systemOut("-----IMService----onDestroy---- " + isNormalCreate);
        Applog.info("-----IMService----onDestroy---- " + isNormalCreate);
        if (isNormalCreate) {
            unRegisterNetListner();
        }
        EventBusUtil.unregister(this);
        ModuleIMManager.close();

        RxTimerManager.getInstance().getRxTimer(getClass().getSimpleName()).cancelInterval();
    }

    /**
     * Description: 处理队列的消息
     *
     */
    private void dealQueueMessage() {
        // Replays every queued message through singleMessageReceiveListener.onMessage and then
        // clears the queue. Replay must follow the write of companyRequest, because onMessage
        // queues again while that value is empty.
        List<MMessage> mMessages = ModuleIMUIManager.dealQueue.getQueueMessages();
        if (mMessages != null && !mMessages.isEmpty()) {
            for (MMessage mMessage : mMessages) {
                singleMessageReceiveListener.onMessage(mMessage);
            }
            ModuleIMUIManager.dealQueue.removeAll();
        }
    }

    /**
     * Removes a room completely: the Friend row and message table, badge and list refresh events,
     * an open chat screen, the member table, the MUC session and the EngineUtils device and
     * private key. deletePriKey is given the jid in upper case, while logoutDevice gets it as
     * passed.
     */
    private void deleteRoom(String jid) {
        FriendDao.getInstance().deleteFriend(jid);
        ChatMessageDao.getInstance().deleteMuchMessageTable(jid);
        MsgNumUpdateEvent.post(new MsgNumUpdateEvent(-1, -1));
        MsgNumRefreshEvent.post(new MsgNumRefreshEvent());
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        UpdateGroupContactsEvent.post(new UpdateGroupContactsEvent());
        CloseChatActivityEvent.post(new CloseChatActivityEvent());
        removeRoomInfo(jid);
        RoomChatManager.getInstanse().exitMucChat(jid);

        EngineUtils.getInstance().logoutDevice(jid);
        EngineUtils.getInstance().deletePriKey(jid.toUpperCase());
    }

    /**
     * The member table is keyed by room id, so the jid is first mapped through the Friend row.
     * Without a row nothing is deleted.
     */
    private void removeRoomInfo(String jid) {
        Friend friend = FriendDao.getInstance().getFriend(jid);
        if (friend != null) {
            GroupMembersDao.getInstance().deleteRoomMemberTable(friend.getRoomId());
        }
    }

    /**
     * Compares with ModuleIMUIManager.chatFriend, the open conversation. Groups match on the jid
     * alone, one-to-one chats on user id and domain together. Example: an open chat with user "a"
     * on domain "x" does not match "a" on "y". With no open chat it returns false.
     */
    private boolean isCurrentChatFriend(boolean isGroup, String userId, String ibcDomain) {
        if (ModuleIMUIManager.chatFriend != null) {
            Friend friend = ModuleIMUIManager.chatFriend;
            if (isGroup) {
                if (friend.getUserId().equals(userId)) {
                    return true;
                }
            } else {
                if (friend.getUserId().equals(userId) && friend.getDomain().equals(ibcDomain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Messages for the open conversation count as read already, so it returns without touching
     * FriendDao. Otherwise it marks the conversation unread through the group or domain-aware DAO
     * method and posts MsgNumUpdateEvent(1, 1).
     */
    private void markUnread(boolean isGroup, String userId, String ibcDomain) {
        // 注意:当前聊天界面,收到的消息属于以读位置,所以不处理
        if (isCurrentChatFriend(isGroup, userId, ibcDomain)) {
            return;
        }

        if (isGroup) {
            FriendDao.getInstance().markUserMessageUnRead(userId);
        } else {
            FriendDao.getInstance().markUserMessageUnRead(userId, ibcDomain);
        }
        // 刷新未读消息数量广播
        MsgNumUpdateEvent.post(new MsgNumUpdateEvent(1, 1));
    }

    /**
     * 有消息聊天信息
     */
    private void showNotifyChatMessage(boolean isGroup, String userId, String ibcDomain, ChatMessage message) {
        // 不显示当前正在聊天的好友通知
        if (isCurrentChatFriend(isGroup, userId, ibcDomain)) {
            return;
        }

        // Only known types get text. Types 12 to 15 all use the burn-after-reading string, so
        // their content is never shown. Any unlisted type leaves content empty and no notification
        // is posted.
        String content = "";
        switch (message.getType()) {
            case 1:
                content = getResources().getString(R.string.receiver_message);
                break;
            case 2:
                content = getResources().getString(R.string.receiver_pic_message);
                break;
            case 3:
                content = getResources().getString(R.string.receiver_voice_message);
                break;
            case 6:
                content = getResources().getString(R.string.receiver_video_message);
                break;
            case 8:
                content = getResources().getString(R.string.receiver_card_message);
                break;
            case 9:
                content = getResources().getString(R.string.receiver_file_message);
                break;
            case 10:
                content = getResources().getString(R.string.system_message);
                break;
            case 12:
                content = getResources().getString(R.string.you_receiver_burn_after_reading);
                break;
            case 13:
                content = getResources().getString(R.string.you_receiver_burn_after_reading);
                break;
            case 14:
                content = getResources().getString(R.string.you_receiver_burn_after_reading);
                break;
            case 15:
                content = getResources().getString(R.string.you_receiver_burn_after_reading);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(content)) {
            Bundle params = new Bundle();
            // The notification needs UIRouterManager.appViewTransferService to build the
            // PendingIntent that opens the chat; if it is null nothing is posted.
            if (UIRouterManager.appViewTransferService != null) {
                PendingIntent pendingIntent = UIRouterManager.appViewTransferService.getToMainForChatIntent(this, userId, ibcDomain);
                ShowNotificationEvent.post(new ShowNotificationEvent(1, pendingIntent, content));
            }
        }
    }

    /**
     * Makes sure the room's member table exists before rebuilding its name. An empty table is
     * fetched from the server, and the name is rebuilt only on success; errors are ignored. A
     * loaded table gets the added member appended and the name is rebuilt at once.
     */
    private void reRoomName(final MMessage mMessage) {
        List<RoomMember> members = GroupMembersDao.getInstance().getRoomMembers(mMessage.getFileName());
        if (members == null || members.isEmpty()) {
            // 增加群成员
            RoomInfoServiceImp.getInstance().getRoomInfos(mMessage.getFileName(), true, false, new IBaseNetworkCallback<List<RoomMember>>() {
                @Override
                public void onResonseSuccess(List<RoomMember> list) {
                    reRoomNameText(mMessage);
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                }

                @Override
                public void onNetworkError(Exception e) {

                }

                @Override
                public void onResponseError(int errorCode) {

                }
            });
        } else {
            // 该群成员已存在
            RoomMember roomMember = new RoomMember();
            roomMember.setUserId(mMessage.getToUserId());
            roomMember.setNickName(mMessage.getToUserName());
            GroupMembersDao.getInstance().saveRoomMember(mMessage.getFileName(), roomMember);
            reRoomNameText(mMessage);
        }
    }

    /**
     * Rebuilds a room name from its members with RoomInfoUtil.getRoomName, leaving out "10005".
     * This happens only when the room has no artificial-modification flag or no changed_groupname
     * line is stored, and when the current name does not contain all three group_chat_name parts.
     */
    private void reRoomNameText(MMessage mMessage) {
        Friend f = FriendDao.getInstance().getFriend(mMessage.getObjectId());

        // The lookup searches the room's messages for the changed_groupname text, which
        // onMessageRoomChangeName uses when it stores a rename line.
        ChatMessage chatMessage = ChatMessageDao.getInstance().
                queryFirstMessageByTip(mMessage.getObjectId(), null, getString(R.string.changed_groupname));
        if (f != null) {
            // 未手动改过群名或本地没有改名消息时，按成员重新生成群名
            if (f.getArtificialModification() == 0 || chatMessage == null) {
                if (!(f.getShowName().contains(getString(R.string.group_chat_name_1)) && f.getShowName().contains(getString(R.string.group_chat_name_2))
                        && f.getShowName().contains(getString(R.string.group_chat_name_3)))) {
                    List<RoomMember> members = GroupMembersDao.getInstance().getRoomMembers(f.getRoomId());
                    members = RoomInfoServiceImp.excludeMembers(members, "10005");
                    String nickName = RoomInfoUtil.getRoomName(members);
                    FriendDao.getInstance().updateMucFriendRoomName(f.getUserId(), nickName, 0);
                }
            }
        }
    }

    /**
     * 好友申请通知
     */
    private void showNotifyFriendMessage(MFriendMessage message) {
        String content = null;
        // Only type 503 raises a notification; tapping it opens NewFriendActivity. The fixed
        // request code 0 with FLAG_UPDATE_CURRENT means later 503 notifications reuse and update
        // one PendingIntent.
        if (message.getType() == 503) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NewFriendActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            content = getResources().getString(R.string.receiver_friend_add_you);
            ShowNotificationEvent.post(new ShowNotificationEvent(1, pendingIntent, content));
        }
    }

    /**
     * Applies an incoming friend message to the local records. Types 505 and 507 are handled first
     * and return. Otherwise the current friend status decides whether to ignore the message,
     * answer it with 508, or update the new-friend record. Every path that reaches the end marks
     * the new-friend list unread.
     */
    private void saveNewFriendMessage(MFriendMessage mMessage) {
        NewFriendMessage nMessage = BeanConverterUtils.convertToOther(mMessage);
        switch (nMessage.getType()) {
            case 505: {
                // 对方彻底删除了我
                Applog.systemOut("------別人徹底刪除我-------");
                // 判断对方是否仍为同事
                boolean isCompany = false;
                // The lookup is passed the sender's user id. The sender counts as a colleague when
                // any matching CompanyUser has friend_status 1.
                List<CompanyUser> companyUsers = CompanyUserDao.getInstance().getCompanyUsersFromPhone(nMessage.getUserId());
                if (companyUsers != null && !companyUsers.isEmpty()) {
                    for (CompanyUser companyUser : companyUsers) {
                        // 是否依旧是同事
                        if (companyUser.getFriend_status() == 1) {
                            isCompany = true;
                        }
                    }
                }
                Applog.systemOut("--------isCompany2------ " + isCompany);
                // A colleague is kept with status 6 and a status-change event. Anyone else is
                // removed through FriendHelper.beDeleteAllNewFriend.
                if (isCompany) {
                    FriendDao.getInstance().updateFriendStatus(nMessage.getUserId(), 6, nMessage.getIbcdomain());
                    FriendStatusChangeEvent.post(new FriendStatusChangeEvent(nMessage.getUserId(), nMessage.getIbcdomain()));
                } else {
                    FriendHelper.beDeleteAllNewFriend(nMessage.getUserId(), nMessage.getIbcdomain(), nMessage.getTimeSend());
                    MessageDeleteByFriendEvent.post(new MessageDeleteByFriendEvent());

                    // 同一个企业域的用户不需要执行PC同步删除操作
                    if (!NetworkUserSpUtil.getInstanse().getIBCDomain().equals(nMessage.getIbcdomain())) {
                        // The server delete runs only when the sender's domain differs from the
                        // user's own IBC domain, and its result is ignored.
                        LibraryNetworkManager.networkService.deleteFriend(mMessage.getUserId(), mMessage.getIbcDomain(), new IBaseNetworkCallback<BaseResponseBean>() {
                            @Override
                            public void onNetworkError(Exception e) {
                            }

                            @Override
                            public void onResonseSuccess(BaseResponseBean baseResponseBean) {
                            }

                            @Override
                            public void onResponseError(int errorCode) {
                            }
                        });
                    }
                }
                return;
            }
            case 507: {
                FriendHelper.beAddBlacklist(nMessage.getUserId(), nMessage.getIbcdomain());
                return;
            }
            default:
                break;
        }

        // -1 means FriendDao has no status for the sender, and the message is dropped without
        // marking anything unread.
        int status = FriendDao.getInstance().getFriendStatus(nMessage.getUserId(), nMessage.getIbcdomain());
        if (status == -1) {
            return;
        }

        // 已是好友或处于黑名单关系时，非 508 消息直接回复 508
        if (status == 6 || status == 5 || status == 2) {
            // For statuses 6, 5 and 2 any message other than 508 is answered with a new 508. Not
            // answering a 508 stops two clients from replying to each other without end.
            if (nMessage.getType() != 508) {
                MFriendMessage mFriendMessage = MFriendMessage.createWillSendMessage(508, null, (nMessage.getUserId()), nMessage.getIbcdomain());
                SingleChatManager.getInstanse().sendNewFriendMessage(mFriendMessage.clone());
            }
            return;
        }
        // Runs before the type switch for every message that gets this far, including types the
        // switch ignores.
        NewFriendDao.getInstance().isNewFriendRead(nMessage);
        switch (nMessage.getType()) {
            case 500:
            // The 500 and 503 case converts the original mMessage with convertToMe, while the 501
            // and 508 case passes nMessage from convertToOther.
            case 503: {
                if (!NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(mMessage), 3))
                    return;
                CardUIUpdateEvent.post(new CardUIUpdateEvent());
            }
            break;
            case 501:
            case 508: {
                if (!NewFriendDao.getInstance().ascensionNewFriend(nMessage, 2))
                    return;
                /** 添加联系人相关的额外操作 **/
                FriendHelper.beAddFriendExtraOperation(nMessage.getUserId(), nMessage.getIbcdomain());
                // The add request passes "3" and the phone number from the original message; all
                // callbacks are empty, so local state does not depend on the result.
                LibraryNetworkManager.networkService.addFriend(nMessage.getUserId(), nMessage.getIbcdomain(), "3", mMessage.getTelephone(), new IBaseNetworkCallback<Integer>() {
                    @Override
                    public void onResonseSuccess(Integer integer) {
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                    }

                    @Override
                    public void onResponseError(int errorCode) {
                    }
                });
            }
            break;
            // Type 502 is stored as is, with no level change.
            case 502:
                NewFriendDao.getInstance().createOrUpdateNewFriend(nMessage);
                break;
            default:
                break;
        }
        Applog.systemOut("-----MineChatManager saveNewFriendMessage notifyNewFriend----");
        // Reached only by types that did not return early; keyed by the sender's user id.
        NewFriendDao.getInstance().markUserMessageUnRead(mMessage.getUserId());
        NewFriendNumEvent.post(new NewFriendNumEvent());
    }

    /**
     * EventBus subscriber that sends the PC token at once when SingleChatManager can chat.
     * Otherwise it sets needSendNewToken so that connectListener.onConnected sends it later.
     */
    @Subscribe
    public void handleNewToken(NewTokenEvent event) {
        Applog.systemOut("-------handleNewToken---- " + SingleChatManager.getInstanse().canChat());
        if (SingleChatManager.getInstanse().canChat()) {
            ModuleIMManager.specialMessageService.sendPCNewToken();
            needSendNewToken = false;
        } else {
            needSendNewToken = true;
        }
    }

    /**
     * 注册网络变化监听
     */
    private void registerNetListener() {
        // Listens for the connectivity broadcast by its action string, registered at runtime from
        // this service's context.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetWorkChangeReceiver, mFilter);
    }

    /**
     * Called only from onDestroy when isNormalCreate is true, since Android throws for a receiver
     * that was never registered.
     */
    private void unRegisterNetListner() {
        unregisterReceiver(mNetWorkChangeReceiver);
    }
}
