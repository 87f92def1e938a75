/*
 * Describes one participant of a room call. It is built either empty, through the no-argument
 * constructor and the setters, or all at once through the five-argument constructor. toString
 * prints every field with string values in quotes, for logging.
 */
package com.galvenia.librarynetwork.bean;

/**
 * A member of a room (group) call. status is "1" for the member who started the call and "2" for
 * the others.
 */
public class RoomCallUserInfoBean {
    private String userId;
    private String nickName;
    private String roomId;
    /**
     * roomId and roomJid are kept as two separate values; nothing here links or checks them
     * against each other.
     */
    private String roomJid;
    /**
     * status is text, so compare it with "1" or "2" using equals, not as a number.
     */
    private String status;

    /**
     * Lets the bean be created empty and filled field by field through the setters.
     */
    public RoomCallUserInfoBean() {
    }

    public RoomCallUserInfoBean(String userId, String nickName, String roomId, String roomJid, String status) {
        this.userId = userId;
        this.nickName = nickName;
        this.roomId = roomId;
        this.roomJid = roomJid;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // A null field prints inside quotes, for example nickName='null', so a null value and the
        // text null look the same in logs.
        return "RoomCallUserInfoBean{" +
                "userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomJid='" + roomJid + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
