/*
 * Presenter that keeps the IMessageStatusView it is given and adds no further behavior.
 */
package com.galvenia.moduleimui.view.message.messagestatus;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class MessageStatusPresenter extends BasePresenter {

    private IMessageStatusView iMessageStatusView;

    public MessageStatusPresenter(IMessageStatusView iMessageStatusView) {
        this.iMessageStatusView = iMessageStatusView;
    }
}
