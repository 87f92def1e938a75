/*
 * Data holder pairing a list of MCompanyGroup with a list of MCompanyUser; setters store the given
 * lists as they are and getters return them, null until set.
 */
package com.galvenia.librarynetwork.bean;

import java.util.ArrayList;

public class CompanyInfoBean {
    private ArrayList<MCompanyGroup> group;
    private ArrayList<MCompanyUser> user;

    public ArrayList<MCompanyGroup> getGroup() {
        return group;
    }

    public void setGroup(ArrayList<MCompanyGroup> group) {
        this.group = group;
    }

    public ArrayList<MCompanyUser> getUser() {
        return user;
    }

    public void setUser(ArrayList<MCompanyUser> user) {
        this.user = user;
    }
}
