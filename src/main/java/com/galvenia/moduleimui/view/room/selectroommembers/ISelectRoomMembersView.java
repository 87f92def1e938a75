/*
 * Contract the presenter uses to drive the member-picker screen: loading state, list refresh and
 * closing.
 */
package com.galvenia.moduleimui.view.room.selectroommembers;

public interface ISelectRoomMembersView{
    void showLoading();
    void hideLoading();
    void updateAdapter();
    void done();
}
