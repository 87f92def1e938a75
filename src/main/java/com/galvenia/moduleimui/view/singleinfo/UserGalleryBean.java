/*
 * Holds the user id and display name that one gallery cell shows.
 */
package com.galvenia.moduleimui.view.singleinfo;

public class UserGalleryBean {
    public String userId;
    public String userName;

    public UserGalleryBean(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}
