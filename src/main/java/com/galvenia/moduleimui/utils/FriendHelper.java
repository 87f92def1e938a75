package com.galvenia.moduleimui.utils;

import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.event.FriendStatusChangeEvent;

/**
 * What the local database and the screens must do when a friendship changes, whichever side
 * changed it. Statuses: 2 friend, -1 the other user put this user on the blacklist.
 */
public class FriendHelper {

    private FriendHelper() {
    }

    /**
     * This user and userId became friends by this user's doing (a request accepted here, or a
     * sync of one accepted on another device).
     */
    public static void addFriendExtraOperation(String userId, String domain) {
        changeStatus(userId, domain, 2);
    }

    /**
     * userId accepted this user's request, or added this user back.
     */
    public static void beAddFriendExtraOperation(String userId, String domain) {
        changeStatus(userId, domain, 2);
    }

    /**
     * userId put this user on the blacklist.
     */
    public static void beAddBlacklist(String userId, String domain) {
        changeStatus(userId, domain, -1);
    }

    /**
     * userId deleted this user completely: their requests up to timeSend (seconds), their row
     * and the chat with them are removed, and the screens reload.
     */
    public static void beDeleteAllNewFriend(String userId, String domain, int timeSend) {
        removeFriend(userId, domain, timeSend);
        CardUIUpdateEvent.post(new CardUIUpdateEvent());
    }

    /**
     * This user deleted userId: the requests exchanged up to time (seconds), the friend's row and
     * the chat with them are removed.
     */
    public static void removeFriend(String userId, String domain, int time) {
        NewFriendDao.getInstance().deleteNewFriend(userId, domain, time);
        Friend friend = FriendDao.getInstance().getFriend(userId, domain);
        if (friend != null) {
            FriendDao.getInstance().deleteFriend(friend);
        }
        ChatMessageDao.getInstance().deleteSingleMessageTable(userId, domain);
    }

    private static void changeStatus(String userId, String domain, int status) {
        FriendDao.getInstance().updateFriendStatus(userId, status, domain);
        FriendStatusChangeEvent.post(new FriendStatusChangeEvent(userId, domain));
        CardUIUpdateEvent.post(new CardUIUpdateEvent());
    }
}
