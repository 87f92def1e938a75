/*
 * Data holder for a list of MUser together with a token and an integer user type, with plain
 * getters and setters and a toString that prints all three.
 */
package com.galvenia.librarynetwork.bean;

import com.galvenia.libraryeventbus.bean.MUser;

import java.util.List;

public class ContactResultBean {
    private List<MUser> user_list;
    private String token;
    private int user_type;

    public void setUser_list(List<MUser> user_list) {
        this.user_list = user_list;
    }

    public List<MUser> getUser_list() {
        return user_list;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    @Override
    public String toString() {
        // The user list is printed through the list's toString and so through each MUser's
        // toString; the token is printed in full.
        return "ContactResultBean{" +
                "user_list=" + user_list +
                ", token='" + token + '\'' +
                ", user_type=" + user_type +
                '}';
    }
}
