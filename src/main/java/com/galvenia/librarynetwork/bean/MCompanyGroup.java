/*
 * Plain bean for one department node of the company tree, filled through its setters. The getters
 * and setters keep the underscore spelling of the field names, as in getIs_parent.
 */
package com.galvenia.librarynetwork.bean;

/**
 * A department of the company tree. is_parent is 1 when it has sub-departments; people_num counts
 * its members.
 */
public class MCompanyGroup {
    private String id;
    private String name;
    private int is_parent;
    /**
     * A count taken from the server as is, not computed from any member list here.
     */
    private int people_num;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_parent() {
        return is_parent;
    }

    /**
     * No range check is made; the value is stored as given.
     */
    public void setIs_parent(int is_parent) {
        this.is_parent = is_parent;
    }

    public int getPeople_num() {
        return people_num;
    }

    public void setPeople_num(int people_num) {
        this.people_num = people_num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
