/*
 * Holds one gallery album as plain mutable state: its bucket id, name, cover photo, an encrypt
 * flag and its photos. The getters return the stored references, so a caller that changes the
 * returned list changes the album itself.
 */
package com.galvenia.modulegallery.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the gallery: its MediaStore bucket id, name, cover and photos.
 */
public class PhotoFolderInfo {

    private int folderId;
    private String folderName;
    private PhotoInfo coverPhoto;
    private boolean encrypt;
    private List<PhotoInfo> photoList;

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public PhotoInfo getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(PhotoInfo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    /**
     * Callers must pass an ArrayList, although the getter returns the wider List type; a null is
     * stored as given.
     */
    public void setPhotoList(ArrayList<PhotoInfo> photoList) {
        this.photoList = photoList;
    }
}
