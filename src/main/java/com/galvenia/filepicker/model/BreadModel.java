package com.galvenia.filepicker.model;

/**
 * One breadcrumb of the storage browser: a storage name or a folder name. prePosition keeps the
 * breadcrumb bar's scroll offset when the folder was left.
 */
public class BreadModel {

    private String curName;
    private int prePosition;

    public BreadModel(String curName) {
        this.curName = curName;
    }

    public String getCurName() {
        return curName;
    }

    public void setPrePosition(int prePosition) {
        this.prePosition = prePosition;
    }
}
