/*
 * Receives either the full room list or a bare failure.
 */
package com.galvenia.moduleim.room;

import com.galvenia.libraryeventbus.bean.MucRoom;

import java.util.List;

public interface IFetchAllRoomsCallback {
    void onSuccess(List<MucRoom> roomList);
    void onFail();

}
