/*
 * Extends EssFile with one mutable download address, read and written through a plain getter and
 * setter; all three constructors pass their arguments straight to the parent.
 */
package com.galvenia.filepicker.model;

import java.io.File;

public class SM9P7File extends EssFile {

    /**
     * Stays null until setDownloadAddress is called, since no constructor sets it.
     */
    private String downloadAddress;

    public SM9P7File(String filePath) {
        super(filePath);
    }

    public SM9P7File(File file) {
        super(file);
    }

    public SM9P7File(long fileLength, String name) {
        super(fileLength, name);
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }
}
