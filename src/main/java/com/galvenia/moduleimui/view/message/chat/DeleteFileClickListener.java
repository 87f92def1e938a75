/*
 * Shows the delete-confirmation dialog for multi-select mode, creating it on first use and keeping
 * it on the chat activity.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.view.View;

class DeleteFileClickListener implements View.OnClickListener {
  final MessageEventHandler handler;
  
  DeleteFileClickListener(MessageEventHandler paramMessageEventHandler) {
    this.handler = paramMessageEventHandler;
  }
  
  public void onClick(View paramView) {
    // The dialog is built once and then reused, so later clicks skip initDeleteTipsDialog and show
    // the same instance.
    if (this.handler.chatActivity.deleteTipsDialog == null)
      this.handler.chatActivity.initDeleteTipsDialog(); 
    this.handler.chatActivity.deleteTipsDialog.show();
  }
}
