/*
 * Holds a room record as a mutable bean with plain accessors and no logic. The room, its nested
 * Notice and MucRoomMember all implement Serializable, so a room can be written out whole as long
 * as the List objects set on it are serializable as well.
 */
package com.galvenia.libraryeventbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group chat room as the server sends it. Field names follow the accessors for JSON mapping.
 * member is this user's own entry; createTime and timeSend are in seconds.
 */
public class MucRoom implements Serializable {
    private String id;
    private String jid;
    private String name;
    private String desc;
    private String userId;
    private long createTime;
    private int timeSend;
    /**
     * The list getters return the stored lists themselves, so changes made through them change the
     * room. Unset lists are null, not empty.
     */
    private MucRoomMember member;
    private List<MucRoomMember> members;
    /**
     * Notices stay in the order they were set; nothing in this class sorts them by time.
     */
    private List<Notice> notice;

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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(int timeSend) {
        this.timeSend = timeSend;
    }

    public MucRoomMember getMember() {
        return member;
    }

    public void setMember(MucRoomMember member) {
        this.member = member;
    }

    public List<MucRoomMember> getMembers() {
        return members;
    }

    public void setMembers(List<MucRoomMember> members) {
        this.members = members;
    }

    public List<Notice> getNotice() {
        return notice;
    }

    public void setNotice(List<Notice> notice) {
        this.notice = notice;
    }

    /**
     * One room notice; time orders the notices.
     */
    public static class Notice implements Serializable {
        /**
         * Notice is a static nested class, so it holds no reference to a room and serializes
         * alone. Its implicit no-argument constructor leaves both fields unset.
         */
        private String text;
        private long time;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
