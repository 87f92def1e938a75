/*
 * Persistent row for one department in the company directory, stored by ORMLite in a table named
 * after the class. The id column is the primary key and is set by the caller, not generated by the
 * database. Rows form a tree: each row's parent_group_id holds the id of another row.
 */
package com.galvenia.moduledatabase.databean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A department of the company directory, keyed by the server's group id. The root level has
 * parent_group_id "0".
 */
@DatabaseTable
public class CompanyGroup {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int is_parent;
    @DatabaseField
    private int people_num;
    @DatabaseField
    private int type;
    @DatabaseField
    private String parent_group_id;
    private boolean isSelected;

    /**
     * ORMLite needs this no-argument constructor to build each row it reads.
     */
    public CompanyGroup() {
    }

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

    public void setIs_parent(int is_parent) {
        this.is_parent = is_parent;
    }

    public int getPeople_num() {
        return people_num;
    }

    public void setPeople_num(int people_num) {
        this.people_num = people_num;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParent_group_id() {
        return parent_group_id;
    }

    public void setParent_group_id(String parent_group_id) {
        this.parent_group_id = parent_group_id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
