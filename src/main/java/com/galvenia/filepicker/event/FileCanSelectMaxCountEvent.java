/*
 * Carries how many more files may still be selected, one count shared by every page, fixed when
 * the event is built.
 */
package com.galvenia.filepicker.event;

/**
 * des: 还能选择的文件数量（所有页共用一个上限）
 */
public class FileCanSelectMaxCountEvent {

    private int canSelectMaxCount;

    public FileCanSelectMaxCountEvent(int canSelectMaxCount) {
        this.canSelectMaxCount = canSelectMaxCount;
    }

    public int getCanSelectMaxCount() {
        return canSelectMaxCount;
    }
}
