/*
 * A small user record for the room member list: id, domain, display name and telephone. It also
 * has a mutable isChecked flag that the adapter reads to draw the selection mark.
 */
package com.galvenia.moduleimui.view.room.roomoperation;

public class RoomSimpleUser {
    public String userId;
    public String domain;
    public String name;
    public String telephone;

    public boolean isChecked;


    public RoomSimpleUser(String userId, String domain, String name, String telephone) {
        this.userId = userId;
        this.domain = domain;
        this.name = name;
        this.telephone = telephone;
    }

    /**
     * Leaves name and telephone null, so the adapter's filter can match such a user only by its
     * simple spell.
     */
    public RoomSimpleUser(String userId, String domain) {
        this.userId = userId;
        this.domain = domain;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "RoomSimpleUser{" +
                "userId='" + userId + '\'' +
                ", domain='" + domain + '\'' +
                ", name='" + name + '\'' +
                ", telephone='" + telephone + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
