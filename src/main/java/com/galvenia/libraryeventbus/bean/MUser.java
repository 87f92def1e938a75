/*
 * Holds a user record as a mutable bean with plain accessors and no checks. The User constructor
 * fills only the four identity fields, leaving relationship, version and remarkname null and
 * blacklist 0. toString prints every field for logging.
 */
package com.galvenia.libraryeventbus.bean;

/**
 * A user as the contact server sends it. Field names follow the accessors for JSON mapping.
 */
public class MUser {
    private String userId;
    private String domain;
    private String phone;
    private String nickname;
    /**
     * Numeric friend status as text; empty when unknown.
     */
    private String relationship;
    /**
     * Reads 0 when never set, the same as an explicit 0.
     */
    private int blacklist;
    private String version;
    /**
     * All lower case, matching its accessors getRemarkname and setRemarkname.
     */
    private String remarkname;

    /**
     * Leaves every field unset, for code that creates the object first and fills it through the
     * setters.
     */
    public MUser() {
    }

    /**
     * Copies id and domain; telephone becomes phone and nickName becomes nickname.
     */
    public MUser(User user) {
        // A null user throws NullPointerException here, and null values in it are copied as null.
        this.userId = user.getUserId();
        this.domain = user.getDomain();
        this.phone = user.getTelephone();
        this.nickname = user.getNickName();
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public int getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and blacklist is not; userId u1 with no phone
        // prints userId='u1', phone='null'.
        return "MUser{" +
                "userId='" + userId + '\'' +
                ", domain='" + domain + '\'' +
                ", phone='" + phone + '\'' +
                ", nickname='" + nickname + '\'' +
                ", relationship='" + relationship + '\'' +
                ", blacklist=" + blacklist +
                ", version='" + version + '\'' +
                ", remarkname='" + remarkname + '\'' +
                '}';
    }
}
