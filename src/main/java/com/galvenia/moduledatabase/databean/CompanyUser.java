package com.galvenia.moduledatabase.databean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.moduledatabase.ModuleDatabaseManager;

import java.io.Serializable;

/**
 * Stored by ORMLite with the default DAO.
 */
@DatabaseTable
public class CompanyUser implements Serializable {

    /**
     * The database assigns _id on insert, so new objects carry 0 until saved.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String user;
    @DatabaseField
    private String tigase_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int hidden;
    @DatabaseField
    private String parent_group_id;
    @DatabaseField
    private int biz_status;
    @DatabaseField
    private int friend_status;

    private boolean isSelected = false;
    private boolean isExist = false;

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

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

    public String getParent_group_id() {
        return parent_group_id;
    }

    public void setParent_group_id(String parent_group_id) {
        this.parent_group_id = parent_group_id;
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

    /**
     * isType becomes the friend's status, and the domain version is always "1".
     */
    public Friend toFriend(int isType) {
        Friend friend = new Friend();
        friend.setUserId(tigase_id);
        friend.setToTelephone(user);
        // A null or empty name falls back to the user value, and in that case the whole and simple
        // spellings are left unset.
        if (TextUtils.isEmpty(name))
            friend.setNickName(user);
        else {
            friend.setNickName(name);
            friend.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(name));
            friend.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        }
        // Reads ModuleDatabaseManager.databaseUserConfig when called, so that config must already
        // be set or this line throws.
        friend.setDomain(ModuleDatabaseManager.databaseUserConfig.ibcDomain);
        friend.setDomainVersion("1");
        friend.setStatus(isType);
        friend.setHidden(hidden);

        return friend;
    }

    @Override
    public String toString() {
        return "CompanyUser{" +
                "_id=" + _id +
                ", user='" + user + '\'' +
                ", name='" + name + '\'' +
                ", tigase_id='" + tigase_id + '\'' +
                ", hidden=" + hidden +
                ", parent_group_id='" + parent_group_id + '\'' +
                ", biz_status=" + biz_status +
                ", friend_status=" + friend_status +
                '}';
    }
}
