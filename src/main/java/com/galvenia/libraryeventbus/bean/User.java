package com.galvenia.libraryeventbus.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An IM user: the logged-in user or a peer. Field names follow the accessors for JSON mapping.
 * Serializable so it can travel in a Bundle.
 */
public class User implements Serializable {
    private String userId;
    private String domain;
    private String nickName;
    private String telephone;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * True for a user with no id or with the id "1" that logout leaves behind.
     */
    public boolean isErrorUser() {
        return TextUtils.isEmpty(userId) || "1".equals(userId);
    }
}
