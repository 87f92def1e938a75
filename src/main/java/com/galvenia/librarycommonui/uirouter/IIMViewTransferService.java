/*
 * Declares navigations from an Activity to chat-related screens, carrying ids as Strings or extras
 * in a Bundle. It also declares two getters that return BaseFragment instances for a host to embed
 * rather than navigate to. An implementation is stored in UIRouterManager.iimViewTransferService.
 */
package com.galvenia.librarycommonui.uirouter;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommonui.fragment.BaseFragment;

public interface IIMViewTransferService {

    void transferToChatView(Activity from, String from_jid_bare, String from_nickname, String jid);

    void transferToDownloadRecord(Activity from);

    void transferToEncryptContactsView(Activity from);

    void transferToAddLocalContactView(Activity from, Bundle bundle);

    void transferToFriendInfoView(Activity from, Bundle bundle);

    void transferToGroupChatReadListView(Activity from, String packeId, String jid_bare, String type);

    void transferToMessageStatusView(Activity from);

    void transferToSelectContactsForGroupHelper(Activity from);

    /**
     * requestCode comes first here, the same order as the result-returning ARouterUtils.transfer
     * overload.
     */
    void transferToRoomMembersSelectView(int requestCode, Activity from, Bundle bundle);

    BaseFragment getContactsFragment();

    BaseFragment getMessageFragment();
}
