/*
 * Receives room-list changes: rooms added in bulk or one at a time, member invitations, rooms to
 * remove before re-adding, single deletions, and the current user's own removal with a reason
 * code.
 */
package com.galvenia.moduleim.room;

import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.moduledatabase.databean.RoomMember;

import java.util.List;

public interface IRoomListener {

    void onRoomsAdded(String jid, List<MucRoom> roomList);

    void onRoomAdded(String jid, MucRoom roomJson);
    /**
     * 收到群消息 出现有成员邀请
     */
    void roomInviteMsg(List<RoomMember> durations,String from,int body,MucRoom mucRoom);


    /**
     * 删除不再的群列表
     */
    void onRoomDeleteBeforeAdded(List<MucRoom> jids);

    /**
     * 删除一个群 回调
     */
    void onRoomDelete(String jid);

    /*自己被删除群聊 回调 */
    void onSelfBeDeleted(String jid, int reason);
}
