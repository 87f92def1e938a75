/*
 * Contract a presenter calls to toggle loading and report successful profile edits.
 */
package com.galvenia.moduleuserui.info;

public interface IInfoView {
    void showLoading();
    void hideLoading();
    void editNicknameSuccess();
    void editUserHeadSuccess(String url);
}
