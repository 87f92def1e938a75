/*
 * Callbacks for toggling a loading state and showing fetched room details.
 */
package com.galvenia.moduleimui.view.room.roominfo;

import com.galvenia.libraryeventbus.bean.MucRoom;

public interface IRoomInfoView {
    void showLoading();

    void hideLoading();

    void updateRoomInfo(MucRoom mucRoom);
}
