/*
 * Holds one recommended contact as five strings set through setters; every field stays null until
 * it is set.
 */
package com.galvenia.librarynetwork.bean;

/**
 * A recommended contact. tigase_id is the IM id and user the phone number; nickname may be null.
 */
public class VipInviteUser {
    private String tigase_id;
    private String user;
    private String nickname;
    /**
     * domain and version use the same names as the two fields of UserDomainBean.
     */
    private String domain;
    private String version;

    public String getTigase_id() {
        return tigase_id;
    }

    public void setTigase_id(String tigase_id) {
        this.tigase_id = tigase_id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * A null nickname is stored and returned as is; no fallback is applied here.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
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
}
