package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A room got a new notice; userId is the room's id as its Friend row keeps it (the room jid).
 */
public class RoomNoticeChangeEvent {

    private String userId;
    private String content;

    public RoomNoticeChangeEvent(String userId, String content) {
        this.userId = userId;
        this.content = content;
    }

    public static void post(RoomNoticeChangeEvent event) {
        EventBusUtil.post(event);
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }
}
