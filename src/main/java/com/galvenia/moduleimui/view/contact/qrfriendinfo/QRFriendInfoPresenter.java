/*
 * Sends a friend request for a user chosen from the QR screen and records the result. A missing
 * domain is first replaced with the IM server's configured domain. On success the new-friend entry
 * and the friend status are stored locally, other screens are told to refresh, and the view is
 * closed. On failure a toast is shown and the screen stays open.
 */
package com.galvenia.moduleimui.view.contact.qrfriendinfo;

import android.text.TextUtils;

import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.friend.IAddFriendCallback;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.view.contact.baseinfo.IBaseInfoView;

public class QRFriendInfoPresenter extends BasePresenter {
    private IBaseInfoView iqrFriendInfoView;

    public QRFriendInfoPresenter(IBaseInfoView iqrFriendInfoView) {
        this.iqrFriendInfoView = iqrFriendInfoView;
    }

    public void addFriend(User mUser) {
        // A null or empty domain is filled in on the caller's User itself, so the later
        // updateFriendStatus call uses the same filled domain.
        if (TextUtils.isEmpty(mUser.getDomain())){
            mUser.setDomain(ModuleIMManager.imServerConfig.domain);
        }
        ModuleIMManager.friendService.addFriend(new MUser(mUser), new IAddFriendCallback() {
            @Override
            public void onAddSuccess(MFriendMessage friendMessage) {
                // Steps run in order: record the new friend, toast, set the stored status to 1,
                // post the card refresh event, then close the screen.
                NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(friendMessage), 1);
                ToastUtils.showShortToast(R.string.add_attention_succ);
                FriendDao.getInstance().updateFriendStatus(mUser.getUserId(), 1, mUser.getDomain());
                CardUIUpdateEvent.post(new CardUIUpdateEvent());
                iqrFriendInfoView.activityfinish();
            }

            @Override
            public void onAddFail() {
                ToastUtils.showShortToast(R.string.add_friend_failed);
            }

            @Override
            public void onAgreeAddSuccess(MFriendMessage friendMessage) {

            }
        });
    }
}
