/*
 * Holder pairing a file's local path with a download address; the one-argument constructor leaves
 * the address null until setDownloadAddress is called.
 */
package com.galvenia.librarycommon.bean;

import java.io.Serializable;

/**
 * Serializable, so both String fields are written when an instance goes through Java
 * serialization.
 */
public class FileBean implements Serializable {
    private String downloadAddress;
    private String filePath;

    public FileBean(String filePath) {
        this.filePath = filePath;
    }

    public FileBean(String downloadAddress, String filePath) {
        this.downloadAddress = downloadAddress;
        this.filePath = filePath;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getFilePath() {
        return filePath;
    }
}
