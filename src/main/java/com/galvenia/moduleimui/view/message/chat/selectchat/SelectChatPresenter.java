/*
 * Presenter for the chat-selection screen; it only keeps the view reference passed to its
 * constructor.
 */
package com.galvenia.moduleimui.view.message.chat.selectchat;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class SelectChatPresenter extends BasePresenter {

    private ISelectChatView iSelectChatView;


    public SelectChatPresenter(ISelectChatView selectChatView){
        this.iSelectChatView = selectChatView;
    }


}
