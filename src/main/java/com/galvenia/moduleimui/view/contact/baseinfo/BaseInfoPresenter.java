/*
 * Loads a user's profile over the network for a view, and sends a friend request for that user
 * through the IM friend service. getUserInfo passes a successful result to IBaseInfoView.getUser,
 * and closes the view with a toast when the network fails or the user is hidden. addFriend first
 * fills in the configured IM domain if the user has none. When the request succeeds, it records
 * the request locally, updates the friend status, posts a CardUIUpdateEvent and closes the view.
 * Both methods report back only through the IBaseInfoView given at construction.
 */
package com.galvenia.moduleimui.view.contact.baseinfo;

import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.service.callback.IBaseGetUserInfoCallback;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.friend.IAddFriendCallback;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;

public class BaseInfoPresenter extends BasePresenter {

    private IBaseInfoView iBaseInfoView;

    public BaseInfoPresenter(IBaseInfoView iBaseInfoView) {
        this.iBaseInfoView = iBaseInfoView;
    }


    public void getUserInfo(final String userId, String domain, String source) {

        Applog.systemOut("------getUserInfo----- "+userId+" "+domain+" "+source);


        LibraryNetworkManager.networkService.getUserInfo(userId, domain, source, new IBaseGetUserInfoCallback<User>() {

            @Override
            public void onNetworkError(Exception ex) {
                ToastUtils.showShortToastSafe(LibraryCommonManager.appContext.getResources().getString(R.string.network_error));
                // The view is finished on a network failure instead of being left with no user
                // data.
                iBaseInfoView.activityfinish();
            }

            @Override
            public void onResponseError(int errCode) {

            }

            @Override
            public void onResonseSuccess(User user) {
                iBaseInfoView.getUser(user);
            }

            @Override
            public void onGetDataNoPermission() {
            }

            @Override
            public void onGetDataUserNull() {
            }

            @Override
            public void onGetDataUserHidden() {
                ToastUtils.showShortToastSafe(LibraryCommonManager.appContext.getResources().getString(R.string.toast_can_not_get_user_info));
                iBaseInfoView.activityfinish();
            }
        });
    }


    /**
     * 添加好友
     */

    public void addFriend(final User mUser) {
        // An empty or null domain falls back to the configured IM server domain. This changes the
        // caller's User in place, so the MUser sent here and the updateFriendStatus call in
        // onAddSuccess both see the same domain.
        if (TextUtils.isEmpty(mUser.getDomain())) {
            mUser.setDomain(ModuleIMManager.imServerConfig.domain);
        }
        ModuleIMManager.friendService.addFriend(new MUser(mUser), new IAddFriendCallback() {
            @Override
            public void onAddSuccess(MFriendMessage mFriendMessage) {
                // Stores the converted request in the new-friend records with flag 1, the same
                // value that is passed as the status to updateFriendStatus below.
                NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(mFriendMessage), 1);
                ToastUtils.showShortToast(R.string.add_attention_succ);
                // The domain here is never empty, because of the fallback at the top of addFriend.
                FriendDao.getInstance().updateFriendStatus(mUser.getUserId(), 1, mUser.getDomain());
                CardUIUpdateEvent.post(new CardUIUpdateEvent());
                iBaseInfoView.activityfinish();
            }

            @Override
            public void onAgreeAddSuccess(MFriendMessage mFriendMessage) {

            }

            @Override
            public void onAddFail() {
                // On failure the view stays open, unlike the success path, which finishes it.
                ToastUtils.showShortToast(R.string.add_friend_failed);
            }

        });
    }

}
