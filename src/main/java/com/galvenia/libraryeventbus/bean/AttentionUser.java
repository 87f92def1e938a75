/*
 * Holds one contact's values as a mutable bean. Each field has a plain getter and setter, nothing
 * is checked or derived, and an unset field reads as 0 or null. It overrides neither equals nor
 * hashCode, so lists and sets match instances by identity, not by toUserId.
 */
package com.galvenia.libraryeventbus.bean;

/**
 * A contact built from a server user, stored as a friend and local contact.
 */
public class AttentionUser {
    /**
     * An int field that was never set and one set to 0 read alike, so 0 cannot mark a missing
     * value.
     */
    private int status;
    private int blacklist;
    /**
     * Strings are kept exactly as given: null and empty stay distinct, and nothing is trimmed.
     */
    private String toUserId;
    private String toTelephone;
    private String toNickName;
    private String domain;
    private String version;
    private String remarkName;
    private String localId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToTelephone() {
        return toTelephone;
    }

    public void setToTelephone(String toTelephone) {
        this.toTelephone = toTelephone;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
