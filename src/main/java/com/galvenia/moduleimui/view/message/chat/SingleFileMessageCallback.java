/*
 * Finishes sending a file in a one-to-one chat once the IM service has built the MMessage. The
 * callback converts it, saves it under the friend's user id with the message's IBC domain, shows
 * it in the chat list and deletes the file at filePath.
 */
package com.galvenia.moduleimui.view.message.chat;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.service.IMessageService;
import com.galvenia.moduleim.utils.BeanConverterUtils;

class SingleFileMessageCallback
  implements IMessageService.MMessageBuilt
{
  final FileSendHandler handler;
  final String filePath;
  
  SingleFileMessageCallback(FileSendHandler paramFileSendHandler, String paramString)
  {
    this.handler = paramFileSendHandler;
    this.filePath = paramString;
  }
  
  public void onMMessageBuilt(MMessage paramMMessage)
  {
    Applog.systemOut("----mSingleMessageBuilded----MMessage---- " + paramMMessage);
    ChatMessage chatMessage = BeanConverterUtils.convertTo(paramMMessage);
    // The message is stored before it is added to the UI, and the file is deleted only after both
    // steps.
    ChatMessageDao.getInstance().saveNewSingleChatMessage(this.handler.chatActivity.friend.getUserId(), chatMessage, paramMMessage.getIbcDomain());
    this.handler.chatActivity.addChatMessageToUiAndScroll(chatMessage);
    FileUtils.deleteFile(this.filePath);
  }
}
