/*
 * Callbacks for control messages such as read receipts, revokes, deletions and status changes.
 * From the archive, ChatMamManager calls onMessageReaded for type 26, onMessageRevoke with
 * isSingleChat true for 802, and onMessageNeedDeleteMessages for 910.
 */
package com.galvenia.moduleim.message;

import com.galvenia.moduleim.bean.MMessage;

public interface ISpecialMessageReceiverListener {
    void onMessageReaded(MMessage mMessage);

    void onSyncMessageReaded(MMessage mMessage);

    void onMessageRevoke(MMessage mMessage, boolean isSingleChat);

    void onFiredMessageAutoDestroy(MMessage mMessage);

    void onMessageDelete();

    void onMessagePCLoginStatusChange(boolean isOnline);

    void onMessageNeedUpdateOrganization(int currentVersion);

    void onMessageNeedUploadLogs();

    void onMessageUserDisable();

    void onMessageNeedDeleteMessages(MMessage mMessage, int startTime, int endTime);

}
