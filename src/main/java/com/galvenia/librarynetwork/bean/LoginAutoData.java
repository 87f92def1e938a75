/*
 * Data holder for login-related values: two integer status codes, a PC online status, a list of
 * MucRoom and two long time values. Fields have plain getters and setters, and toString prints all
 * six.
 */
package com.galvenia.librarynetwork.bean;

import com.galvenia.libraryeventbus.bean.MucRoom;

import java.util.List;

public class LoginAutoData {
    /**
     * tokenExists and serialStatus are ints with no constants defined here; a new instance holds 0
     * for both.
     */
    private int tokenExists;
    private int serialStatus;
    /**
     * Unlike the other fields this one is public and has no getter or setter, so code reads and
     * writes it directly.
     */
    public int pc_online_status;
    private List<MucRoom> roomList;
    private long offlineTime;
    private long IMNowDate;

    public int getTokenExists() {
        return tokenExists;
    }

    public void setTokenExists(int tokenExists) {
        this.tokenExists = tokenExists;
    }

    public int getSerialStatus() {
        return serialStatus;
    }

    public void setSerialStatus(int serialStatus) {
        this.serialStatus = serialStatus;
    }

    public List<MucRoom> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<MucRoom> roomList) {
        this.roomList = roomList;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(long offlineTime) {
        this.offlineTime = offlineTime;
    }

    public long getIMNowDate() {
        return IMNowDate;
    }

    public void setIMNowDate(long IMNowDate) {
        this.IMNowDate = IMNowDate;
    }

    @Override
    public String toString() {
        return "LoginAutoData{" +
                "tokenExists=" + tokenExists +
                ", serialStatus=" + serialStatus +
                ", pc_online_status=" + pc_online_status +
                ", roomList=" + roomList +
                ", offlineTime=" + offlineTime +
                ", IMNowDate=" + IMNowDate +
                '}';
    }
}
