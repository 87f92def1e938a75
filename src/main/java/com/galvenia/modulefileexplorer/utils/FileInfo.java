/*
 * A plain holder with getters and setters and no checks or derived values: every field keeps its
 * Java default (0, null or false) until a caller sets it, and filename and filepath are stored
 * separately, so setting one never updates the other.
 */
package com.galvenia.modulefileexplorer.utils;

/**
 * One row of the file lists. type is a FileCategoryHelper category (6 for a folder).
 */
public class FileInfo {

    private int type;
    private String filename;
    private String filepath;
    /**
     * time has no unit here; it is whatever the code that fills the row stores.
     */
    private long time;
    private boolean encry;
    /**
     * selected is a flag for the list only; nothing in this class changes it.
     */
    private boolean selected;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isEncry() {
        return encry;
    }

    public void setEncry(boolean encry) {
        this.encry = encry;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
