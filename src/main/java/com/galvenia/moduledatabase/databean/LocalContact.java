/*
 * Persistent ORMLite row for one address-book number. It has the same name and spelling fields as
 * Friend, so the two can be shown side by side. getToTelephone and getShowName give it the same
 * accessors Friend offers for the number and the display label.
 */
package com.galvenia.moduledatabase.databean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A phone address-book entry, one row per telephone. issecret is 1 for a number that was masked
 * and decrypted.
 */
@DatabaseTable
public class LocalContact {

    /**
     * The database assigns this id on insert. It reads 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String telephone;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String remarkName;
    @DatabaseField
    private String localId;
    @DatabaseField
    private int issecret;
    @DatabaseField
    private String wholeSpell;
    @DatabaseField
    private String simplespell;
    @DatabaseField
    private String version;

    public LocalContact() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getIssecret() {
        return issecret;
    }

    public void setIssecret(int issecret) {
        this.issecret = issecret;
    }

    public String getWholeSpell() {
        return wholeSpell;
    }

    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }

    public String getSimplespell() {
        return simplespell;
    }

    public void setSimplespell(String simplespell) {
        this.simplespell = simplespell;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * This returns the same field as getTelephone, under the name Friend uses for its telephone
     * getter.
     */
    public String getToTelephone() {
        return telephone;
    }

    /**
     * The remark name when set, otherwise the nickname, otherwise the telephone.
     */
    public String getShowName() {
        // isEmpty counts null and "" as unset. For example, remarkName null, nickName "" and
        // telephone "555" give "555". With no telephone either, the result is null.
        if (!TextUtils.isEmpty(remarkName)) {
            return remarkName;
        }
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        return telephone;
    }
}
