/*
 * Carries the files that finished processing; receivers match them against their own lists by
 * absolute path, not by object identity.
 */
package com.galvenia.filepicker.event;

import com.galvenia.filepicker.model.EssFile;

import java.util.List;

/**
 * des: 处理成功回调的文件列表
 */

public class FileSuccessFileEvent {
    public List<EssFile> successFileLists;

    public FileSuccessFileEvent(List<EssFile> successFileLists) {
        this.successFileLists = successFileLists;
    }
}
