/*
 * Presenter for the chat file screen that only keeps the view it was built with.
 */
package com.galvenia.moduleimui.view.message.chat.chatfile;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class ChatFilePresenter extends BasePresenter {

  private IChatFileView iChatFileView;

  public ChatFilePresenter(IChatFileView iChatFileView) {
    this.iChatFileView = iChatFileView;
  }
}
