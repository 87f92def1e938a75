/*
 * Marks a message read in the local database and then posts a MessageIsFireEvent for it. Group
 * messages get only the database update. Single-chat messages first send a read notice through
 * specialMessageService to the friend looked up by sourceId, so sourceId is used only when isGroup
 * is false.
 */
package com.galvenia.moduleimui.utils;

import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.event.MessageIsFireEvent;

public class FireMessageUtil {
    public static void handleFireMessage(String loginUserId, String messageId, String sourceId, boolean isGroup) {
        if (isGroup) {
            ChatMessageDao.getInstance().updateMuchMessageRead(loginUserId, messageId,0, 1, 0);
            MessageIsFireEvent.post(new MessageIsFireEvent(messageId,1,0,0));
        } else {
            Friend friend = FriendDao.getInstance().getFriend(loginUserId, sourceId);
            ModuleIMManager.specialMessageService.sendMessageReaded(messageId, true, friend.toMUser());
            ChatMessageDao.getInstance().updateSingleMessageRead(loginUserId, messageId, 0, sourceId, 1, 0);
            MessageIsFireEvent.post(new MessageIsFireEvent(messageId,1,0,0));
        }
    }
}
