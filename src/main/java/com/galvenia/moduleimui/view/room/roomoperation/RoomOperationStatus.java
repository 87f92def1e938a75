package com.galvenia.moduleimui.view.room.roomoperation;

/**
 * Names the three operations on room members: add, remove and list.
 */
public enum RoomOperationStatus {
    ROOM_MEMBER_ADD,
    ROOM_MEMBER_REMOVE,
    ROOM_MEMBER_LIST,
}
