/*
 * Event that carries a room notice that was sent: the sender's user id, the room nickname and the
 * content. All three Strings are stored in constructor order, and post forwards the event to
 * EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class RoomNoticeMessageSendEvent {

    private String userId;
    private String roomNickName;
    private String content;

    /**
     * The parameters are three Strings in a row, so arguments in the wrong order still compile.
     */
    public RoomNoticeMessageSendEvent(String userId,String roomNickName,String content) {
        this.userId = userId;
        this.roomNickName = roomNickName;
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getRoomNickName() {
        return roomNickName;
    }

    public static void post(RoomNoticeMessageSendEvent roomNoticeMessageSendEvent) {
        EventBusUtil.post(roomNoticeMessageSendEvent);
    }

}
