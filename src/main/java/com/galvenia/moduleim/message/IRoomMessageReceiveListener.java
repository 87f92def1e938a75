/*
 * Callbacks for group-chat events. ChatMamManager calls onMamMessage for archived group messages,
 * and the member and room-change hooks for notice types 901, 902, 904, 905 and 907.
 */
package com.galvenia.moduleim.message;

import com.galvenia.moduleim.bean.MMessage;

public interface IRoomMessageReceiveListener {
    void onMessageRoomMemberChangeName(MMessage mMessage);

    void onMessageRoomMemberDelete(MMessage mMessage);

    void onMessageRoomMemberAdd(String stanza, MMessage mMessage, boolean isNeedShow);

    void onMessageRoomChangeName(MMessage mMessage);

    void onMessageRoomChangeNotice(MMessage mMessage);

    void onMessage(MMessage mMessage);

    void onSyncMessage(MMessage mMessage);

    void onMamMessage(MMessage mMessage);
}
