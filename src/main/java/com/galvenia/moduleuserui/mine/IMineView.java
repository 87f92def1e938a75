/*
 * Redraw hook that MinePresenter calls once the user's info has loaded.
 */
package com.galvenia.moduleuserui.mine;

public interface IMineView {
    void updateUi();
}
