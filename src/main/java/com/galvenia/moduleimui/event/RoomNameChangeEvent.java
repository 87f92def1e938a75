package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A room was renamed; userId is the room's id as its Friend row keeps it (the room jid).
 */
public class RoomNameChangeEvent {

    private String userId;
    private String newName;

    public RoomNameChangeEvent(String userId, String newName) {
        this.userId = userId;
        this.newName = newName;
    }

    public static void post(RoomNameChangeEvent event) {
        EventBusUtil.post(event);
    }

    public String getUserId() {
        return userId;
    }

    public String getNewName() {
        return newName;
    }
}
