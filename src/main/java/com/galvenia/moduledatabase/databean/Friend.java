/*
 * Persistent row that ORMLite keeps in one table, holding who the peer is together with the state
 * of the conversation with them. Callers fill it through the setters and store it with ORMLite.
 * getShowName picks the label to display, and toMUser copies the identity fields into the
 * event-bus MUser type. Only fields marked @DatabaseField reach the table. The two plain boolean
 * flags at the end are kept in memory and still travel with the object when it is serialized.
 */
package com.galvenia.moduledatabase.databean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galvenia.libraryeventbus.bean.MUser;

import java.io.Serializable;

/**
 * A contact, a room or an SMS peer, and at the same time the conversation row for it: the last
 * message (content, timeSend), unread count, @ time, draft and top flag live here too. roomFlag
 * is 0 for a single user, 1 for a room (userId is then the room jid) and 2 for an SMS peer
 * (userId is then the phone number). Serializable only: it is handed around in Bundles and
 * Intents with putSerializable/putExtra.
 */
@DatabaseTable
public class Friend implements Serializable {

    /**
     * The database assigns this id on insert, and ORMLite writes it back into the object after
     * create. A Friend that has not been stored yet reads 0 here.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * The kind of value this holds depends on roomFlag.
     */
    @DatabaseField
    private String userId;
    @DatabaseField
    private String domain;
    /**
     * toMUser passes this value on as the MUser version. The separate version column below is not
     * used for that.
     */
    @DatabaseField
    private String domainVersion;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String remarkName;
    @DatabaseField
    private String toTelephone;
    @DatabaseField
    private String description;
    @DatabaseField
    private int status;
    @DatabaseField
    private int hidden;
    @DatabaseField
    private int roomFlag;
    @DatabaseField
    private String roomId;
    @DatabaseField
    private String roomMyNickName;
    @DatabaseField
    private String roomCreateUserId;
    @DatabaseField
    private int roomcreatetime;
    @DatabaseField
    private String content;
    @DatabaseField
    private int timeSend;
    @DatabaseField
    private int unReadNum;
    @DatabaseField
    private int timeSendAt;
    @DatabaseField
    private String draft;
    @DatabaseField
    private String privacy;
    @DatabaseField
    private boolean topChat;
    /**
     * Stored as an int like the other flags here. Only a getter reads it in this class.
     */
    @DatabaseField
    private int artificialModification;
    @DatabaseField
    private String wholeSpell;
    @DatabaseField
    private String simplespell;
    @DatabaseField
    private int issecret;
    @DatabaseField
    private String localId;
    @DatabaseField
    private String version;
    private boolean isChecked;
    private boolean isExist;

    public Friend() {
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDomainVersion(String domainVersion) {
        this.domainVersion = domainVersion;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getToTelephone() {
        return toTelephone;
    }

    public void setToTelephone(String toTelephone) {
        this.toTelephone = toTelephone;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomMyNickName() {
        return roomMyNickName;
    }

    public void setRoomMyNickName(String roomMyNickName) {
        this.roomMyNickName = roomMyNickName;
    }

    public String getRoomCreateUserId() {
        return roomCreateUserId;
    }

    public void setRoomCreateUserId(String roomCreateUserId) {
        this.roomCreateUserId = roomCreateUserId;
    }

    public int getRoomcreatetime() {
        return roomcreatetime;
    }

    public void setRoomcreatetime(int roomcreatetime) {
        this.roomcreatetime = roomcreatetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(int timeSend) {
        this.timeSend = timeSend;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public int getTimeSendAt() {
        return timeSendAt;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public boolean isTopChat() {
        return topChat;
    }

    public int getArtificialModification() {
        return artificialModification;
    }

    public String getWholeSpell() {
        return wholeSpell;
    }

    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }

    public String getSimplespell() {
        return simplespell;
    }

    public void setSimplespell(String simplespell) {
        this.simplespell = simplespell;
    }

    public int getIssecret() {
        return issecret;
    }

    public void setIssecret(int issecret) {
        this.issecret = issecret;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean isExist) {
        this.isExist = isExist;
    }

    /**
     * Same value as the domain.
     */
    public void setIbcDomain(String ibcDomain) {
        // This writes the same field as setDomain, so whichever of the two is called last wins.
        this.domain = ibcDomain;
    }

    /**
     * The remark name when set, otherwise the nickname, otherwise the telephone.
     */
    public String getShowName() {
        // TextUtils.isEmpty treats both null and "" as empty, but whitespace-only text counts as
        // set. For example, remarkName "", nickName "Ann" and toTelephone "555" give "Ann". With
        // all three unset the result is whatever toTelephone holds, which may be null.
        if (!TextUtils.isEmpty(remarkName)) {
            return remarkName;
        }
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        return toTelephone;
    }

    /**
     * Only the identity fields are copied. Room data, message content, unread count and flags are
     * not carried into the MUser.
     */
    public MUser toMUser() {
        MUser mUser = new MUser();
        mUser.setUserId(userId);
        mUser.setDomain(domain);
        mUser.setPhone(toTelephone);
        mUser.setNickname(nickName);
        mUser.setRemarkname(remarkName);
        mUser.setVersion(domainVersion);
        return mUser;
    }

    @Override
    public String toString() {
        // The text lists ids, nickname and counters. Remark name, telephone, content and draft are
        // left out of it.
        return "Friend{" +
                "_id=" + _id +
                ", userId='" + userId + '\'' +
                ", domain='" + domain + '\'' +
                ", nickName='" + nickName + '\'' +
                ", status=" + status +
                ", roomFlag=" + roomFlag +
                ", timeSend=" + timeSend +
                ", unReadNum=" + unReadNum +
                '}';
    }
}
