/*
 * Takes one MFriendMessage per call, with separate methods for plain messages, synced ones and
 * synced nickname messages.
 */
package com.galvenia.moduleim.friend;

import com.galvenia.moduleim.bean.MFriendMessage;

public interface IFriendMessageListener {

    void onFriendMessage(MFriendMessage message);

    void onSyncFriendMessage(MFriendMessage message);

    void onSyncFriendNickNameMessage(MFriendMessage message);
}
