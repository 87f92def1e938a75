/*
 * Declares group-chat operations: leave, delete, create, invite, remove members, list rooms,
 * rename, set the notice, set one's own nickname in a room, and join. Every method except joinRoom
 * reports its outcome through a callback: IFetchAllRoomsCallback for the room list and
 * IRoomActionCallback for the others. Rooms are passed either as a MucRoom object or as a plain id
 * string, depending on the method.
 */
package com.galvenia.moduleim.service;

import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.moduleim.room.IFetchAllRoomsCallback;
import com.galvenia.moduleim.room.IRoomActionCallback;

import java.util.ArrayList;

public interface IRoomService {

    /**
     * 退出群聊
     */
    void exitRoom(MucRoom room, IRoomActionCallback callback);

    /**
     * 系统邀请群聊
     * @param room
     * @param userid
     * @param callback
     */
    void systemInviteRoom(String room, String userid, IRoomActionCallback callback);

    /**
     * 删除群聊
     */
    void deleteRoom(MucRoom room, IRoomActionCallback callback);

    /**
     * 创建群聊
     */
    void createRoom(String roomName, String description, ArrayList<String> roomMembers, IRoomActionCallback callback);

    /**
     * 邀请他人加入群聊
     */
    void inviteJoinRoom(ArrayList<String> roomMembers, MucRoom room, IRoomActionCallback callback);

    /**
     * 删除群成员
     */
    void deleteRoomMember(String userBeanId, MucRoom roomId, IRoomActionCallback callback);

    /**
     * 获取群聊列表
     */
    void fetchAllRooms(IFetchAllRoomsCallback callback);

    /**
     * 修改群组名称
     */
    void updateRoomName(String name, String fromUserId, IRoomActionCallback callback);

    /**
     * 修改群组公告
     */
    void updateRoomNotice(String notice, String fromUserId, IRoomActionCallback callback);

    /**
     * 修改群昵称
     */
    void updateMyRoomNickname(String name, String domainIdPlusFormUserId, IRoomActionCallback callback);


    /**
     * 加群
     */
    void joinRoom(String roomId);

}
