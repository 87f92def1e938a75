/*
 * Forwards the messages picked in multi-select mode. Each selected message is unselected and
 * checked. Messages with a missing file, voice messages and types 12 to 15 are left out, with one
 * toast for each kind found. All other messages go into the activity's selects list, and the
 * select-chat view is opened with the first of them.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.os.Bundle;
import android.view.View;

import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;

import java.util.ArrayList;

class InstantFileClickListener
  implements View.OnClickListener
{
  final MessageEventHandler handler;
  
  InstantFileClickListener(MessageEventHandler paramMessageEventHandler)
  {
    this.handler = paramMessageEventHandler;
  }
  
  public void onClick(View paramView)
  {
    // The list is rebuilt on every click, so nothing from an earlier forward attempt is kept in
    // selects.
    this.handler.chatActivity.selects = new ArrayList();
    boolean hasInstantBurn = false;
    boolean hasMissingFile = false;
    boolean hasVoice = false;
    for (ChatMessage localChatMessage : this.handler.chatActivity.presenter.getChatMessages())
    {
      if (localChatMessage.isSelected())
      {
        // Every selected message is unselected here, including the ones left out below, so their
        // checkmarks are cleared whether or not they get forwarded.
        localChatMessage.setSelected(false);
        int type = localChatMessage.getType();
        // file based messages can only be forwarded once the file is downloaded
        if ((type == 2 || type == 6 || type == 9) && !FileUtils.isFileExists(localChatMessage.getFilePath())) {
          hasMissingFile = true;
        } else if (type == 3) {
          hasVoice = true;
        } else if (type == 12 || type == 13 || type == 14 || type == 15) {
          hasInstantBurn = true;
        } else {
          this.handler.chatActivity.selects.add(localChatMessage);
        }
      }
    }
    // Tracks whether any exclusion toast appeared, so the empty-selection toast is not shown on
    // top of it.
    boolean toastShown = false;
    if (hasInstantBurn) {
      ToastUtils.showShortToast(R.string.instant_burn);
      toastShown = true;
    }
    if (hasMissingFile) {
      ToastUtils.showShortToast(R.string.instant_no_download_file);
      toastShown = true;
    }
    if (hasVoice) {
      ToastUtils.showShortToast(R.string.instant_voice);
      toastShown = true;
    }
    // If nothing can be forwarded, the method returns before resumeMutiCheck, so multi-select mode
    // stays open. For example, picking only one voice message shows the voice toast and nothing
    // else.
    if (this.handler.chatActivity.selects.size() == 0)
    {
      if (!toastShown) {
        ToastUtils.showShortToast(R.string.seleted_empty);
      }
      return;
    }
    // Only the first kept message goes into the bundle under "data". The full list stays readable
    // on chatActivity.selects.
    ChatMessage chatMessage = this.handler.chatActivity.selects.get(0);
    Bundle bundle = new Bundle();
    bundle.putParcelable("data", chatMessage);
    ModuleIMUIManager.imViewTransferService.transferToSelectChatView(8, this.handler.chatActivity, bundle);
    this.handler.chatActivity.resumeMutiCheck();
  }
}
