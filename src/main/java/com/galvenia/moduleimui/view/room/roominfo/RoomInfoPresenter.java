/*
 * Fetches a room's details from the network for the room-info screen, caches successful results
 * and drives the view's loading state.
 */
package com.galvenia.moduleimui.view.room.roominfo;

import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;

public class RoomInfoPresenter extends BasePresenter {

    private IRoomInfoView iRoomInfoView;

    public RoomInfoPresenter(IRoomInfoView iRoomInfoView) {
        this.iRoomInfoView = iRoomInfoView;
    }

    /**
     * Shows loading before the request, and every outcome hides it. Only a success caches the room
     * under roomId through RoomInfoServiceImp and passes it to updateRoomInfo, after the loading
     * state is cleared; errors give the view no other signal.
     */
    public void getRoomInfo(final String roomId) {
        iRoomInfoView.showLoading();
        LibraryNetworkManager.networkService.getRoomInfos(roomId, new DefaultBaseNetworkCallback<MucRoom>() {
            @Override
            public void onResonseSuccess(MucRoom response) {
                RoomInfoServiceImp.getInstance().putMucRoom(roomId, response, true, true, null);
                iRoomInfoView.hideLoading();
                iRoomInfoView.updateRoomInfo(response);
            }

            @Override
            public void onResponseError(int errorCode) {
                iRoomInfoView.hideLoading();
            }

            @Override
            public void onNetworkError(Exception exception) {
                // Lets the base callback handle the exception before the loading state is cleared.
                super.onNetworkError(exception);
                iRoomInfoView.hideLoading();
            }
        });
    }
}
