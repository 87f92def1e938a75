/*
 * Carries out room operations by calling the network service and, where needed, following up over
 * XMPP through RoomChatManager. Each action reports through IRoomActionCallback: a network
 * exception becomes IRoomActionCallback.EXCEPTION, a server error passes its own code, and success
 * delivers a room or null. Creating a room first makes the MUC room and only then registers it
 * with the server. Creating a room and inviting to one then send an XMPP invitation to each
 * member. Exiting and deleting clear the local member table before leaving or destroying the chat
 * on a pool thread.
 */
package com.galvenia.moduleim.room;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.responsedata.BaseResponseBean;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.bean.MucRoomSimple;
import com.galvenia.moduleim.message.RoomChatManager;
import com.galvenia.moduleim.service.IRoomService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RoomManager implements IRoomService {

    @Override
    public void fetchAllRooms(final IFetchAllRoomsCallback callback) {
        // Both failure paths end in onFail with no error code; a network error first runs the
        // default handling from DefaultBaseNetworkCallback.
        LibraryNetworkManager.networkService.getRoomList(new DefaultBaseNetworkCallback<List<MucRoom>>(){
            @Override
            public void onResponseError(int errorCode) {
                callback.onFail();
            }

            @Override
            public void onResonseSuccess(List<MucRoom> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onNetworkError(Exception e) {
                super.onNetworkError(e);
                callback.onFail();
            }
        });
    }

    @Override
    public void joinRoom(String jid) {
        // getRealTime is already in milliseconds, as Date takes them.
        RoomChatManager.getInstanse().joinRoom(jid,new Date(DateUtil.getRealTime()));
    }

    @Override
    public void createRoom(final String roomName, final String roomDesc, final ArrayList<String> members,final IRoomActionCallback callback) {
        // Runs on a pooled thread, so creating the MUC room through RoomChatManager does not block
        // the caller's thread.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 先创建 MUC 房间 成功后再向服务器登记
                String name = ModuleIMManager.imUserConfig.loginUser.getNickName();
                // The login user's nickname is passed along with the room name. An empty or null
                // jid means no room was created, and then the server is never contacted.
                String jid = RoomChatManager.getInstanse().createRoom(name,roomName);
                if(!TextUtils.isEmpty(jid)) {
                    // Registers the new jid with the server together with the name, description
                    // and member ids.
                    LibraryNetworkManager.networkService.createRoom(jid,roomName, roomDesc, members, new IBaseNetworkCallback<MucRoom>() {
                        @Override
                        public void onNetworkError(Exception e) {
                            callback.onActionFail(IRoomActionCallback.EXCEPTION);
                        }

                        @Override
                        public void onResponseError(int errorCode) {
                            callback.onActionFail(errorCode);
                        }

                        @Override
                        public void onResonseSuccess(MucRoom mucRoom) {
                            // Each member gets an invitation built from the room the server
                            // returned. With an empty member list no invitations go out, but
                            // success is still reported.
                            for (String m : members) {
                                sendJoinRoomMessage(m,mucRoom);
                            }
                            callback.onActionSuccess(mucRoom);

                        }
                    });
                }else{
                    callback.onActionFail(IRoomActionCallback.EXCEPTION);
                }
            }
        });

    }

    @Override
    public void inviteJoinRoom(final ArrayList<String> toUserIds,final MucRoom mucRoom, final IRoomActionCallback callback) {
        LibraryNetworkManager.networkService.inviteJoinRoom(mucRoom.getId(),toUserIds, new IBaseNetworkCallback<MucRoom>() {
            @Override
            public void onNetworkError(Exception e) {
                callback.onActionFail(IRoomActionCallback.EXCEPTION);
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onActionFail(errorCode);
            }

            @Override
            public void onResonseSuccess(MucRoom mucRoom1) {
                // Invitations are built from the room passed in, while the callback receives the
                // room the server returned.
                for(String m : toUserIds){
                    sendJoinRoomMessage(m,mucRoom);
                }
                callback.onActionSuccess(mucRoom1);
            }
        });
    }

    @Override
    public void systemInviteRoom(String userId, final String roomId, final IRoomActionCallback callback) {
        // Only asks the server to add the user; unlike inviteJoinRoom, no XMPP invitation is sent
        // here.
        LibraryNetworkManager.networkService.systemInviteRoom(userId,roomId, new IBaseNetworkCallback<MucRoom>() {
            @Override
            public void onNetworkError(Exception e) {
                callback.onActionFail(IRoomActionCallback.EXCEPTION);
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onActionFail(errorCode);
            }

            @Override
            public void onResonseSuccess(MucRoom  data) {
                callback.onActionSuccess(data);
            }
        });
    }

    @Override
    public void deleteRoomMember(final String touserid, final MucRoom mucRoom, final IRoomActionCallback callback) {
        LibraryNetworkManager.networkService.deleteRoomMember(mucRoom.getId(), touserid, new IBaseNetworkCallback<MucRoom>() {
            @Override
            public void onNetworkError(Exception e) {
                callback.onActionFail(IRoomActionCallback.EXCEPTION);
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onActionFail(errorCode);
            }

            @Override
            public void onResonseSuccess(MucRoom mucRoom1) {

                // Tells the room over XMPP that the member was removed, then reports success with
                // the room passed in rather than the one the server returned.
                sendRoomMemberDeleteMessage(touserid,mucRoom.getJid());
                callback.onActionSuccess(mucRoom);
            }
        });
    }

    @Override
    public void updateMyRoomNickname(final String roomId, final String nickName, final IRoomActionCallback callback) {
        // Success reports a null room; the new nickname is not passed back.
        LibraryNetworkManager.networkService.updateRoomMemberInfo(roomId,nickName, new IBaseNetworkCallback<MucRoom>() {
            @Override
            public void onNetworkError(Exception e) {
                callback.onActionFail(IRoomActionCallback.EXCEPTION);
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onActionFail(errorCode);
            }

            @Override
            public void onResonseSuccess(MucRoom mucRoom) {
                callback.onActionSuccess(null);
            }
        });
    }

    @Override
    public void updateRoomName(final String roomId, final String roomName, final IRoomActionCallback callback) {
        // Passes null for the notice, while updateRoomNotice passes null for the name, so one
        // server call serves both updates.
        LibraryNetworkManager.networkService.updateRoomInfo(roomId,roomName, null, new IBaseNetworkCallback<MucRoom>() {
            @Override
            public void onNetworkError(Exception e) {
                callback.onActionFail(IRoomActionCallback.EXCEPTION);
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onActionFail(errorCode);
            }

            @Override
            public void onResonseSuccess(MucRoom mucRoom) {
                callback.onActionSuccess(null);
            }
        });
    }

    @Override
    public void updateRoomNotice(final String roomId, final String roomNotes, final IRoomActionCallback callback) {
        LibraryNetworkManager.networkService.updateRoomInfo(roomId,null, roomNotes, new IBaseNetworkCallback<MucRoom>() {
            @Override
            public void onNetworkError(Exception e) {
                callback.onActionFail(IRoomActionCallback.EXCEPTION);
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onActionFail(errorCode);
            }

            @Override
            public void onResonseSuccess(MucRoom mucRoom) {
                callback.onActionSuccess(null);
            }
        });
    }

    @Override
    public void exitRoom(final MucRoom mucRoom, final IRoomActionCallback callback) {
        // Local data changes only after the server confirms the exit; on either failure nothing
        // local is touched.
        LibraryNetworkManager.networkService.exitRoom(mucRoom.getId(), new IBaseNetworkCallback<BaseResponseBean>() {
            @Override
            public void onNetworkError(Exception e) {
                callback.onActionFail(IRoomActionCallback.EXCEPTION);
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onActionFail(errorCode);
            }

            @Override
            public void onResonseSuccess(BaseResponseBean baseResponseBean) {
                // 删除当前群聊的群成员列表
                GroupMembersDao.getInstance().deleteRoomMemberTable(mucRoom.getId());
                // Leaving the MUC chat runs on a pool thread and success is reported at once, so
                // the callback does not wait for the XMPP exit to finish.
                CachedThreadPoolUtils.getInstance().execute(() -> {
                    RoomChatManager.getInstanse().exitMucChat(mucRoom.getJid());
                });
                callback.onActionSuccess(null);
            }
        });
    }

    @Override
    public void deleteRoom(final MucRoom mucRoom, final IRoomActionCallback callback) {
        LibraryNetworkManager.networkService.deleteRoom(mucRoom.getId(), new IBaseNetworkCallback<BaseResponseBean>() {
            @Override
            public void onNetworkError(Exception e) {
                callback.onActionFail(IRoomActionCallback.EXCEPTION);
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onActionFail(errorCode);
            }

            @Override
            public void onResonseSuccess(BaseResponseBean baseResponseBean) {
                // 删除当前群聊的群成员列表
                GroupMembersDao.getInstance().deleteRoomMemberTable(mucRoom.getId());
                // Same order as exitRoom: the local members are dropped, then the MUC chat is
                // destroyed on a pool thread while success is reported without waiting.
                CachedThreadPoolUtils.getInstance().execute(() -> {
                    RoomChatManager.getInstanse().deleteMucChat(mucRoom.getJid());
                });
                callback.onActionSuccess(null);
            }
        });
    }




    /**
     * Invites user m into the room over XMPP with a JSON summary of the room attached. The summary
     * names the logged-in user as inviter and carries the send time from
     * DateUtil.sk_time_current_time.
     */
    private void sendJoinRoomMessage(String m,final MucRoom mucRoom){
        MucRoomSimple mucRoomSimple = new MucRoomSimple();
        mucRoomSimple.setId(mucRoom.getId());
        mucRoomSimple.setJid(mucRoom.getJid());
        mucRoomSimple.setName(mucRoom.getName());
        mucRoomSimple.setDesc(mucRoom.getDesc());
        mucRoomSimple.setUserId(ModuleIMManager.imUserConfig.loginUser.getUserId());
        mucRoomSimple.setTimeSend(DateUtil.sk_time_current_time());
        // The serialised summary, held in userId, is what invite receives as its third argument.
        String userId = JSON.toJSONString(mucRoomSimple);
        RoomChatManager.getInstanse().invite(mucRoom.getJid(),m,userId);
    }



    /**
     * Sends a type-11 room message marking touserid as removed from the room with this jid.
     */
    private void sendRoomMemberDeleteMessage(String touserid,String jid){
        MMessage MMessage = new MMessage();
        MMessage.setType(11);
        MMessage.setContent("delete roommeber");
        MMessage.setFromUserName("");
        // A random UUID with its hyphens stripped gives a 32-character hexadecimal id.
        MMessage.setMessageId(UUID.randomUUID().toString().replaceAll("-", ""));
        // The removed member goes into the sender field as a full JID: for touserid 1001 and
        // domain d this gives 1001@d/nisc_voip.
        MMessage.setFromUserId(touserid+"@"+ ModuleIMManager.imUserConfig.loginUser.getDomain()+"/nisc_voip");
        MMessage.setTimeSend(DateUtil.sk_time_current_time());
        // The room jid is stored in userId before the message is handed to sendRoomMessage.
        MMessage.setUserId(jid);
        RoomChatManager.getInstanse().sendRoomMessage(MMessage);
    }

}
