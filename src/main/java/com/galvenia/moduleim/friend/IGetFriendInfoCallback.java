/*
 * Receives getFriendInfo results: the user wrapped as MUser, a generic failure, or one of three
 * specific outcomes.
 */
package com.galvenia.moduleim.friend;

import com.galvenia.libraryeventbus.bean.MUser;

public interface IGetFriendInfoCallback {
    void onSuccess(MUser mUser);
    void onFail();
    /*以下属于将得到的user信息*/
    void onGetDataUserNull();
    void onGetDataNoPermission();
    void onGetDataUserHidden();
}
