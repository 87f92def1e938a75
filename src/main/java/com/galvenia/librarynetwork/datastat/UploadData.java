package com.galvenia.librarynetwork.datastat;

/**
 * One user action for the statistics server: the event name and when it happened (milliseconds).
 */
public class UploadData {
    private String event;
    private long time;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
