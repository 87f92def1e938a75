package com.galvenia.filepicker.constant;

/**
 * des: 文件选择器显示方式的状态
 */
public enum FileByStatus {
    /**
     * The modes the picker can use to group and show files.
     */
    FILE_BY_MIME_TYPE,  //按类型显示
    FILE_BY_STORAGE,    //按存储显示
    FILE_BY_PATH,       //按目录显示
    FILE_BY_FILE        //按文件显示
}
