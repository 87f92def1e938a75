/*
 * Screen callbacks for the friend-info presenter, which refreshes the UI and mode, reports remark
 * and delete results, closes the screen, opens chat and delivers fetched user details through
 * them.
 */
package com.galvenia.moduleimui.view.contact.friendinfonew;

import com.galvenia.librarynetwork.bean.UserInfoBean;

public interface IFriendInfoNewView {
    // 更新信息
    void updateUi();

    // 备注名修改成功
    void remarkNameSuccess(String remarkName);

    // 备注名修改失败
    void remarkNameFail();

    // 删除好友成功
    void deleteFriendSuccess(boolean isCompany);

    void activityFinish();

    void transferToChatActivity();

    void updateMode();

    void showLoading();

    void hideLoading();

    void updateUserInfo(UserInfoBean userInfoBean);
}
