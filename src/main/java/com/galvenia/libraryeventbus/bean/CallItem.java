package com.galvenia.libraryeventbus.bean;

import java.util.ArrayList;

/**
 * One call-log entry. name is the peer's number, type 1 incoming, 2 outgoing, 3 missed; data is
 * the call date in milliseconds as numeric text and duration is in seconds. Calls grouped under
 * this entry are in extraItems, null when there are none.
 */
public class CallItem {
    private int id;
    private String name;
    private int type;
    private String data;
    private long duration;
    /**
     * Marks a row that stands for a whole entry rather than one of its grouped calls.
     */
    private boolean head;
    private ArrayList<ExtraItem> extraItems;

    public CallItem() {
    }

    public CallItem(boolean head, int type, String data, long duration) {
        this.head = head;
        this.type = type;
        this.data = data;
        this.duration = duration;
    }

    public CallItem(int type, String data, long duration) {
        this.type = type;
        this.data = data;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public ArrayList<ExtraItem> getExtraItems() {
        return extraItems;
    }

    public void setExtraItems(ArrayList<ExtraItem> extraItems) {
        this.extraItems = extraItems;
    }

    /**
     * A further call grouped under an entry, with the same meanings as the entry's fields.
     */
    public static class ExtraItem {
        private int id;
        private int type;
        private String data;
        private long duration;

        public ExtraItem() {
        }

        public ExtraItem(int id, int type, String data, long duration) {
            this.id = id;
            this.type = type;
            this.data = data;
            this.duration = duration;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        public long getDuration() {
            return duration;
        }
    }
}
