/*
 * Handles the cancel button of multi-select mode by asking the chat activity to leave that mode
 * through resumeMutiCheck.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.view.View;

class CancelSelectClickListener
  implements View.OnClickListener
{
  final MessageEventHandler handler;
  
  CancelSelectClickListener(MessageEventHandler paramMessageEventHandler)
  {
    this.handler = paramMessageEventHandler;
  }
  
  public void onClick(View paramView)
  {
    this.handler.chatActivity.resumeMutiCheck();
  }
}
