/*
 * Describes a tapped picker item. The path-only constructor is used for local files and leaves
 * downloadAddress null and encryption false.
 */
package com.galvenia.filepicker.event;

/**
 * des: 文件选择器条目点击回调
 */
public class FilePickerItemEvent {

    public String downloadAddress;
    public String path;
    public boolean encryption;

    public FilePickerItemEvent(String path) {
        this.path = path;
    }

    public FilePickerItemEvent(String downloadAddress, String path, boolean encryption) {
        this.downloadAddress = downloadAddress;
        this.path = path;
        this.encryption = encryption;
    }
}
