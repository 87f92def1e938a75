/*
 * Persistent ORMLite row for the latest friend-request exchange with one user. The setters fill
 * it, and toMUser turns it into the event-bus user type for callers that work with MUser. Both
 * isRead and unReadNum are stored, so the read state survives a restart.
 */
package com.galvenia.moduledatabase.databean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galvenia.libraryeventbus.bean.MUser;

/**
 * The latest friend-request message (types 500-510) exchanged with one user, one row per user and
 * domain. isRead is the row's read flag; unReadNum counts requests that arrived since the list was
 * last opened.
 */
@DatabaseTable
public class NewFriendMessage {

    /**
     * This id is generated by the database on insert and reads 0 before then. It is not the user
     * id, so lookups by user go through the userId and ibcdomain columns.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String ibcdomain;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String telephone;
    @DatabaseField
    private String content;
    @DatabaseField
    private String packetId;
    @DatabaseField
    private int timeSend;
    @DatabaseField
    private int type;
    /**
     * Stored as a boolean column. It is false on a freshly built object until setRead is called.
     */
    @DatabaseField
    private boolean isRead;
    /**
     * Stored as a column, so a row records whether the stored request was sent from this side.
     */
    @DatabaseField
    private boolean isMySend;
    @DatabaseField
    private int unReadNum;

    public NewFriendMessage() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIbcdomain() {
        return ibcdomain;
    }

    public void setIbcdomain(String ibcdomain) {
        this.ibcdomain = ibcdomain;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(int timeSend) {
        this.timeSend = timeSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isMySend() {
        return isMySend;
    }

    public void setMySend(boolean isMySend) {
        this.isMySend = isMySend;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    /**
     * Only userId, ibcdomain, telephone and nickname are copied. Content, packetId, type and the
     * read state stay in this row, and the MUser version is left unset.
     */
    public MUser toMUser() {
        MUser mUser = new MUser();
        mUser.setUserId(userId);
        mUser.setDomain(ibcdomain);
        mUser.setPhone(telephone);
        mUser.setNickname(nickName);
        return mUser;
    }
}
