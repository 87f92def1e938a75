/*
 * Decides whether a chat message mentions the signed-in user. Only messages of type 1 are checked:
 * their file-path field is parsed as a JSON array of user ids, and each id is compared with the
 * user id in ModuleDatabaseManager.databaseUserConfig or, when ChannelUtil.enableAtAll is on, with
 * the all-members marker.
 */
package com.galvenia.moduleimui.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.databean.ChatMessage;

public class MessageHelper {

    public static boolean isAt(ChatMessage chatMessage) {
        boolean isAt = false;
        if (chatMessage.getType() == 1) {
            String mentions = chatMessage.getFilePath();
            if (!TextUtils.isEmpty(mentions)) {
                JSONArray atsJSON = JSONArray.parseArray(mentions);
                // Every entry is scanned without stopping early, and a single match is enough for
                // the method to return true; a null entry matches neither test.
                for (int i = 0, length = atsJSON.size(); i < length; i++) {
                    String userId = atsJSON.getString(i);
                    if (userId != null && userId.equals(ModuleDatabaseManager.databaseUserConfig.userId)) {
                        isAt = true;
                    }
                    // "99999" marks a mention of everyone in the room
                    if (ChannelUtil.enableAtAll && userId != null && userId.equals("99999") && !chatMessage.isMySend()) {
                        // The all-members marker counts only for messages sent by someone else,
                        // while a direct match on the user's own id counts even on messages the
                        // user sent.
                        isAt = true;
                    }
                }
            }
        }
        return isAt;
    }
}
