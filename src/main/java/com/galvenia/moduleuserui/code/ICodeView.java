/*
 * Calls that CodePresenter makes to drive a code-entry screen's loading and success states.
 */
package com.galvenia.moduleuserui.code;

public interface ICodeView {
    void loginLast();

    void loginSuccess();

    void unbindingSuccess();

    void getCodeSuccess();

    void showLoading();

    void hideLoading();
}
