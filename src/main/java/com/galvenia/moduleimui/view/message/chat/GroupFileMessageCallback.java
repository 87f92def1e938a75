/*
 * Finishes sending a file in a group chat once the IM service has built the outgoing MMessage. The
 * callback converts the built message to a ChatMessage. When group receipts are on, it records the
 * room members expected to read it. It then saves the message under the room conversation, shows
 * it in the chat list and deletes the local file at filePath. The FileSendHandler supplies the
 * chat activity, whose friend entry gives the room and conversation ids.
 */
package com.galvenia.moduleimui.view.message.chat;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.service.IMessageService;
import com.galvenia.moduleim.utils.BeanConverterUtils;

import java.util.List;

class GroupFileMessageCallback implements IMessageService.MMessageBuilt {
  final FileSendHandler handler;
  final String filePath;

  GroupFileMessageCallback(FileSendHandler fileSendHandler, String paramString) {
    this.handler = fileSendHandler;
    this.filePath = paramString;
  }

  public void onMMessageBuilt(MMessage paramMMessage) {
    Applog.systemOut("----mRoomMessageBuilded----MMessage---- " + paramMMessage);
    ChatMessage chatMessage = BeanConverterUtils.convertTo(paramMMessage);
    // Receipts are tracked only when ChannelUtil.isGroupReceipt is set. Without it, no
    // expected-reader records are stored for this message.
    if (ChannelUtil.isGroupReceipt) {
      // Expected readers are the stored room members minus the listed ids, one of which is the
      // logged-in user, so the sender is never counted as a pending reader.
      List<RoomMember> localList = RoomInfoServiceImp
        .excludeMembers(
          GroupMembersDao.getInstance().getRoomMembers(this.handler.chatActivity.friend.getRoomId()),
                        new String[] { "10005", ModuleIMManager.imUserConfig.loginUser.getUserId() });
      this.handler.chatActivity.saveReceipt(localList, chatMessage,
        this.handler.chatActivity.friend.getUserId());
    }
    // The message is stored before addChatMessageToUiAndScroll, so the row shown in the list
    // already exists in the database.
    ChatMessageDao.getInstance().saveNewMuchChatMessage(this.handler.chatActivity.friend.getUserId(),
      chatMessage, false);
    this.handler.chatActivity.addChatMessageToUiAndScroll(chatMessage);
    // The file at filePath is removed only after the message has been saved and shown.
    FileUtils.deleteFile(this.filePath);
  }
}
