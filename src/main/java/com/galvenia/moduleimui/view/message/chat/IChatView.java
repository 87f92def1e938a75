package com.galvenia.moduleimui.view.message.chat;

/**
 * The chat screen, told by ChatPresenter when a page of history was put into its list; scrollIndex
 * is the row to show.
 */
public interface IChatView {
    void loadDataSuccess(int scrollIndex);
}
