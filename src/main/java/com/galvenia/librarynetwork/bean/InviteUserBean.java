package com.galvenia.librarynetwork.bean;

/**
 * The user an invitation was recorded for: IM id and phone number (user).
 */
public class InviteUserBean {
    private String userId;
    private String user;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
