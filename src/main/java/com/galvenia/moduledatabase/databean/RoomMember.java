package com.galvenia.moduledatabase.databean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galvenia.moduledatabase.dao.RoomMemberDaoImpl;

/**
 * Reads and writes go through RoomMemberDaoImpl.
 */
@DatabaseTable(daoClass = RoomMemberDaoImpl.class)
public class RoomMember {
    /**
     * _id has no getter or setter, so it is only set by the database and only visible through
     * toString.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private int role;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }

    /**
     * The output includes userId and nickName, so logging it writes them out.
     */
    @Override
    public String toString() {
        return "RoomMember{" +
                "_id=" + _id +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", role=" + role +
                '}';
    }
}
