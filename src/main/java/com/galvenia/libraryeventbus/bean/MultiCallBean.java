package com.galvenia.libraryeventbus.bean;

/**
 * A group (multi-party) call of a room. Field names follow the accessors for JSON mapping. type
 * is set locally from the message type; 99 asks for a refresh of all calls.
 */
public class MultiCallBean {
    private String roomId;
    private String roomNumber;
    private String userId;
    private String nickName;
    /**
     * The ids of the call's members as sent by the server.
     */
    private String userIds;
    private int type;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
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

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MultiCallBean{" +
                "roomId='" + roomId + '\'' +
                ", roomNumber='" + roomNumber + '\'' +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userIds='" + userIds + '\'' +
                ", type=" + type +
                '}';
    }
}
