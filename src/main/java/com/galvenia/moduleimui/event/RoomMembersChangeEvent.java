/*
 * Event that reports members added to or removed from a room, with the add flag telling
 * subscribers which. The post method forwards it to EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.MucRoomMember;

import java.util.ArrayList;

public class RoomMembersChangeEvent {

    private boolean add;
    /**
     * Keeps the list reference exactly as passed, without copying it, so later changes made by the
     * poster show through getDatas.
     */
    private ArrayList<MucRoomMember> datas;

    public RoomMembersChangeEvent(boolean add, ArrayList<MucRoomMember> datas) {
        this.add = add;
        this.datas = datas;
    }

    public static void post(RoomMembersChangeEvent roomMembersChangeEven) {
        EventBusUtil.post(roomMembersChangeEven);
    }

    public boolean isAdd() {
        return add;
    }

    public ArrayList<MucRoomMember> getDatas() {
        return datas;
    }
}
