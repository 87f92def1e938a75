/*
 * Search request carrying the text and the index of the page it targets; other pages only store
 * the text.
 */
package com.galvenia.filepicker.event;

/**
 * des: 文件选择器搜索回调
 */

public class FilePickerSearchEvent {
    public int  currentItem;
    public String searchText;

    public FilePickerSearchEvent(int currentItem, String searchText) {
        this.currentItem = currentItem;
        this.searchText = searchText;
    }
}
