/*
 * Callback through which the presenter tells the view to refresh its list.
 */
package com.galvenia.moduleimui.view.room.createroom;

public interface ICreateRoomView {
    void updateAdapter();
}
