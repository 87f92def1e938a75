/*
 * Receives invite results; FriendManager maps response error codes 16 to 19 onto the four middle
 * methods.
 */
package com.galvenia.moduleim.friend;

import com.galvenia.librarynetwork.bean.InviteUserBean;

public interface IInviteFriendRegisterCallback {
    void onSuccess(InviteUserBean inviteUserBean);
    void onUserRigistered();
    void onInviteDomainError();
    void onNoVip();
    void onNoCount();
    void onFail();
}
