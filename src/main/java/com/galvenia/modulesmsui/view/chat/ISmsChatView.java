/*
 * Callback that SmsChatPresenter uses to tell its screen a page load finished, passing how many
 * messages were inserted at the front of the list.
 */
package com.galvenia.modulesmsui.view.chat;

public interface ISmsChatView {
    void loadDataSuccess(int position);
}
