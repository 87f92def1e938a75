/*
 * Callbacks the presenter uses to drive the list screen's loading, refresh, selection and results.
 */
package com.galvenia.modulefileexplorer.filecategory;

public interface IFileCategoryView {
    void showLoading();
    void backDone();
    void updateAdapter();
    void updateCurrentSelected(int current);
    void decrySuccess();
    void encrySuccess();
}
