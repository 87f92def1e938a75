/*
 * Carries a room id, the member's user id and the member's new nickname, all set once in the
 * constructor and read through getters; post hands the event to EventBusUtil for its subscribers.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A member of a room took a new nickname in that room.
 */
public class RoomMemberNameChangeEvent {

    private String roomId;
    private String userId;
    private String name;

    public RoomMemberNameChangeEvent(String roomId, String userId, String name) {
        this.roomId = roomId;
        this.userId = userId;
        this.name = name;
    }

    public static void post(RoomMemberNameChangeEvent event) {
        EventBusUtil.post(event);
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
