package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Asks for a call record message to the peer. type 1 refused, 2 cancelled, 3 duration, 4 no
 * answer; timeText is the shown call time.
 */
public class SendCallEvent {

    private String userid;
    private int type;
    private String timeText;

    public SendCallEvent(String userid, int type, String timeText) {
        this.userid = userid;
        this.type = type;
        this.timeText = timeText;
    }

    public String getUserid() {
        return userid;
    }

    public int getType() {
        return type;
    }

    public String getTimeText() {
        return timeText;
    }

    public static void post(SendCallEvent event) {
        EventBusUtil.post(event);
    }
}
