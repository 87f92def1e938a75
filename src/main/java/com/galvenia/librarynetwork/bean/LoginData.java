package com.galvenia.librarynetwork.bean;

/**
 * The IM account returned by user/login: the user's IM id, nickname and VIP flag.
 */
public class LoginData {
    private String userId;
    private String nickName;
    private int vip;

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

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
