package com.galvenia.modulegallery.model;

import java.io.Serializable;

/**
 * One photo or video of a folder. Serializable, because the picked items travel back to the caller
 * in the "result2" extra. Equality is identity: the gallery caches move the same instances between
 * folders.
 */
public class PhotoInfo implements Serializable {

    public static final int PHOTO = 1;
    public static final int VIDEO = 2;

    private int photoId;
    private int folderId;
    private String photoPath;
    private int type = PHOTO;
    private boolean encry;
    private boolean selected;
    private long time;
    private long duration;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
