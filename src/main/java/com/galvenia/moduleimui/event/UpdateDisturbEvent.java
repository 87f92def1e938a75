/*
 * Event that sets the do-not-disturb state of a room, identified by roomid. The post method sends
 * it through EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class UpdateDisturbEvent {

    /**
     * The false initializer never shows, because the only constructor always assigns this field.
     */
    private boolean disturb = false;
    private String roomid;

    public UpdateDisturbEvent(String roomid, boolean disturb) {
        this.roomid = roomid;
        this.disturb = disturb;
    }

    public static void post(UpdateDisturbEvent updateDisturbEvent){
        EventBusUtil.post(updateDisturbEvent);
    }

    public String getRoomid() {
        return roomid;
    }

    public boolean isDisturb() {
        return disturb;
    }
}
