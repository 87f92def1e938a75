/*
 * Serializable holder for one picker tab: its display mode and tab label, plus a path list and a
 * file list depending on the constructor used. Fields a constructor does not take stay null.
 */
package com.galvenia.filepicker.bean;

import com.galvenia.filepicker.constant.FileByStatus;
import com.galvenia.filepicker.model.EssFile;

import java.io.Serializable;
import java.util.List;

public class FileBy implements Serializable {

    public FileByStatus fileByStatus;
    public String fileTab;
    /**
     * The wildcard type lets a list of any EssFile subtype be stored, but nothing can be added
     * through this field.
     */
    public List<? extends EssFile> files;
    public List<String> paths;

    public FileBy(FileByStatus fileByStatus, String fileTab) {
        this.fileByStatus = fileByStatus;
        this.fileTab = fileTab;
    }

    public FileBy(FileByStatus fileByStatus, String fileTab, List<String> paths) {
        this.fileByStatus = fileByStatus;
        this.fileTab = fileTab;
        this.paths = paths;
    }

    public FileBy(FileByStatus fileByStatus, String fileTab, List<String> paths, List<? extends EssFile> files) {
        this.fileByStatus = fileByStatus;
        this.fileTab = fileTab;
        this.paths = paths;
        this.files = files;
    }

    @Override
    public String toString() {
        return "FileBy{" +
                "fileByStatus=" + fileByStatus +
                ", fileTab='" + fileTab + '\'' +
                ", paths=" + paths +
                ", files=" + files +
                '}';
    }
}
