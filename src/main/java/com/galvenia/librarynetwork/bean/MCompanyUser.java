package com.galvenia.librarynetwork.bean;

/**
 * A member of a company department: phone number (user), name and IM id (tigase_id), with the
 * hidden, business and friend states as the server sends them.
 */
public class MCompanyUser {
    private String user;
    private String name;
    private String tigase_id;
    private int hidden;
    private int biz_status;
    private int friend_status;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTigase_id() {
        return tigase_id;
    }

    public void setTigase_id(String tigase_id) {
        this.tigase_id = tigase_id;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getBiz_status() {
        return biz_status;
    }

    public void setBiz_status(int biz_status) {
        this.biz_status = biz_status;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(int friend_status) {
        this.friend_status = friend_status;
    }
}
