/*
 * Reports one file checked or unchecked on a page: the constructor fixes the file and whether it
 * was added (true) or removed (false), and the two getters read them back unchanged.
 */
package com.galvenia.filepicker.event;

import com.galvenia.filepicker.model.EssFile;

/**
 * des: 页面中选中（add 为 true）或取消选中的文件，发给文件选择器Activity
 */
public class FileFragEvent {

    private EssFile selectedFile;
    private boolean add;

    public FileFragEvent(EssFile selectedFile, boolean add) {
        this.selectedFile = selectedFile;
        this.add = add;
    }

    public EssFile getSelectedFile() {
        return selectedFile;
    }

    public boolean isAdd() {
        return add;
    }
}
