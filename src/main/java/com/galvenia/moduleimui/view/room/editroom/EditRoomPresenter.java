/*
 * Presenter for the edit screen; it only holds the view it was built with and adds no behaviour.
 */
package com.galvenia.moduleimui.view.room.editroom;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class EditRoomPresenter extends BasePresenter {

    private IEditRoomView iEditRoomView;

    public EditRoomPresenter(IEditRoomView iEditRoomView) {
        this.iEditRoomView = iEditRoomView;
    }
}
