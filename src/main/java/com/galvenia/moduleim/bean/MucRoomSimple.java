package com.galvenia.moduleim.bean;

/**
 * The room summary that a room invitation carries as its JSON reason. The property names are those
 * of libraryeventbus.bean.MucRoom, which the invited side parses it into; timeSend is in seconds.
 */
public class MucRoomSimple {
    private String id;
    private String jid;
    private String name;
    private String desc;
    private String userId;
    private int timeSend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(int timeSend) {
        this.timeSend = timeSend;
    }
}
