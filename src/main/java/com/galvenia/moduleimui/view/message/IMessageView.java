package com.galvenia.moduleimui.view.message;

/**
 * The conversation list, told by MessagePresenter when its data list was reloaded.
 */
public interface IMessageView {
    void updateAdapter();
}
