/*
 * Implements navigation for the IM UI by mapping each request to an ARouter path from
 * IIMViewInternalTransferService and handing it to ARouterUtils, which opens the screen or, for
 * the two fragment getters, returns the fragment. Methods that take a requestCode forward it
 * through the result-aware overload. The other methods that take a bundle use the four-argument
 * form with true, and the Activity-only methods use the two-argument form. A few methods build
 * their own bundle, and opening a chat first issues a HardCoderJNI performance request. The class
 * holds no state beyond constants.
 */
package com.galvenia.moduleimui.service;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.librarycommonui.uirouter.IIMViewTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.tencent.mm.hardcoder.HardCoderJNI;

public class IMViewTransferService implements IIMViewInternalTransferService, IIMViewTransferService {

    /**
     * 对方聊天界面的聊天记录日历的requestCode
     */
    public static final int REQUEST_CODE_SEARCH_CALENDAR = 100;
    /**
     * Each key's value equals its own constant name, so the code that sends the calendar bundle
     * and the code that reads it must use the same constant.
     */
    public static final String REQUEST_DATA_SEARCH_CALENDAR_DATE = "REQUEST_DATA_SEARCH_CALENDAR_DATE";
    public static final String REQUEST_DATA_SEARCH_CALENDAR_FRIEND_ID = "REQUEST_DATA_SEARCH_CALENDAR_FRIEND_ID";
    public static final String REQUEST_DATA_SEARCH_CALENDAR_FRIEND_DOMAIN = "REQUEST_DATA_SEARCH_CALENDAR_FRIEND_DOMAIN";
    public static final String RESULT_DATA_SEARCH_CALENDAR = "RESULT_DATA_SEARCH_CALENDAR";

    @Override
    public BaseFragment getContactsFragment() {
        // Fragment lookups go by route, so the contacts and message fragments must be registered
        // under these exact paths.
        return ARouterUtils.getFragmet(CONTACTS_FRAGEMNT_PATH);
    }

    @Override
    public BaseFragment getMessageFragment() {
        return ARouterUtils.getFragmet(MESSAGE_FRAGMENT_PATH);
    }

    @Override
    public void transferToPhoneContactsView(Activity activity) {
        ARouterUtils.transfer(activity, CONTACTS_PHONE_PATH);
    }

    @Override
    public void transferToPhoneContactsForAddView(Activity activity) {
        // A fresh bundle is built here, so callers cannot add extras; key_from_add set to true is
        // the only difference from transferToPhoneContactsView.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_from_add", true);
        ARouterUtils.transfer(activity, CONTACTS_PHONE_PATH, bundle, true);
    }

    @Override
    public void transferToEncryptContactsView(Activity activity) {
        ARouterUtils.transfer(activity, CONTACTS_ENCRYPT_PATH);
    }

    @Override
    public void transferToGroupContactsView(int requestCode, Activity activity, int showType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", showType);
        ARouterUtils.transfer(requestCode, activity, CONTACTS_GROUP_PATH, bundle, true);
    }

    @Override
    public void transferToFriendContactsView(Activity activity) {
        ARouterUtils.transfer(activity, CONTACTS_FRIEND_PATH);
    }

    @Override
    public void transferToNewFriendView(Activity activity) {
        ARouterUtils.transfer(activity, CONTACTS_NEWFRIEND_PATH);
    }

    @Override
    public void transferToFriendInfoView(Activity activity, Bundle bundle) {
        // FRIEND_INFO_PATH has no method of its own in IIMViewInternalTransferService, and the
        // bundle is passed on unchanged.
        ARouterUtils.transfer(activity, FRIEND_INFO_PATH, bundle, true);
    }

    @Override
    public void transferToFriendInfoMoreView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, FRIEND_INFO_MORE_PATH, bundle, true);
    }

    @Override
    public void transferToInvitedContactsView(Activity activity) {
        ARouterUtils.transfer(activity, CONTACTS_INVITED_PATH);
    }

    @Override
    public void transferToAddFriendView(Activity activity) {
        ARouterUtils.transfer(activity, CONTACTS_ADD_FRIEND_PATH);
    }

    @Override
    public void transferToChatView(Activity activity, String userId, String userDomain, String messageId) {
        //开启性能模式
        HardCoderJNI.startPerformance(0, 1, 1, 1, new int[]{android.os.Process.myTid()}, 5000, 2, 0L,
                android.os.Process.myTid(), HardCoderJNI.class.getSimpleName());
        // The performance request above runs on the calling thread, before any navigation, and
        // passes that thread's id from Process.myTid().
        Bundle bundle = new Bundle();
        // messageId travels under key_message_packet_id, so the chat screen must read it by that
        // name; userId and userDomain are stored as given, including null.
        bundle.putString("key_user_id", userId);
        bundle.putString("key_user_domain", userDomain);
        bundle.putString("key_message_packet_id", messageId);
        ARouterUtils.transfer(activity, MESSAGE_CHAT_PATH, bundle, true);
    }


    @Override
    public void transferToGroupChatReadListView(Activity activity, String roomID,String packetID,String messageID) {
        // packetID is stored under KEY_ID and messageID under KEY_PACKET_ID; swapping them here
        // would change what the read-list screen receives.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ROOM_ID", roomID);
        bundle.putString("KEY_ID", packetID);
        bundle.putString("KEY_PACKET_ID", messageID);
        ARouterUtils.transfer(activity,MESSAGE_CHAT_READ_LIST_PATH,bundle,true);
    }

    @Override
    public void transferToTextPreviewView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, TEXT_PREVIEW_PATH, bundle, true);
    }

    @Override
    public void transferToBaseinfoView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, CONTACTS_BASE_INFO, bundle, true);
    }

    @Override
    public void transferToCreateRoomView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, ROOM_CREATE_PATH, bundle, true);
    }

    @Override
    public void transferToRoomOperationActivity(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, ROOM_OPERATION_PATH, bundle, true);
    }


    @Override
    public void transferToSingleInfoView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, SINGLE_INFO_PATH, bundle, true);
    }

    @Override
    public void transferToRoomInfoView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, ROOM_INFO_PATH, bundle, true);
    }

    @Override
    public void transferToSimpleChatInfoView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, CHAT_SIMPLE_INFO_PATH, bundle, true);
    }

    @Override
    public void transferToRoomMembersInfoView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, ROOM_MEMBERS_INFO_PATH, bundle, true);
    }

    /**
     * Uses ROOM_MEMBERS_SELECT_PATH, a path that has no method of its own in
     * IIMViewInternalTransferService.
     */
    @Override
    public void transferToRoomMembersSelectView(final int requestCode, Activity activity, Bundle bundle) {
        ARouterUtils.transfer(requestCode, activity, ROOM_MEMBERS_SELECT_PATH, bundle, true);
    }

    @Override
    public void transferToRommInfoEditView(final int requestCode, Activity activity, Bundle bundle) {
        ARouterUtils.transfer(requestCode, activity, ROOM_INFO_EDIT_PATH, bundle, true);
    }

    @Override
    public void transferToSearchAllView(final int requestCode, Activity activity, Bundle bundle) {
        ARouterUtils.transfer(requestCode, activity, SEARCH_CONTACTS_PATH, bundle, true);
    }

    @Override
    public void transferToCompanyListView(final int requestCode, Activity activity, Bundle bundle) {
        ARouterUtils.transfer(requestCode, activity, COMPANY_LIST_PATH, bundle, true);
    }

    @Override
    public void transferToSelectContactsView(final int requestCode, Activity activity, Bundle bundle) {
        ARouterUtils.transfer(requestCode, activity, CONTATCS_SELECT_PATH, bundle, true);
    }


    @Override
    public void transferToSearchMessageView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, SEARCH_MESSAGE_PATH, bundle, true);
    }

    @Override
    public void transferToSearchMessageDetailsView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, SEARCH_MESSAGE_DETAILS_PATH, bundle, true);
    }

    @Override
    public void transferToChatFileView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, CHAT_FILE_PATH, bundle, true);
    }

    /**
     * requestCode is forwarded untouched, so the calendar's result can be matched only when the
     * caller passes a code such as REQUEST_CODE_SEARCH_CALENDAR (100).
     */
    @Override
    public void transferToCalendarView(int requestCode, Activity activity, Bundle bundle) {
        ARouterUtils.transfer(requestCode, activity, CHAT_HISTORY_CALENDAR_PATH, bundle, true);
    }


    @Override
    public void transferToSelectChatView(int requestCode, Activity activity, Bundle bundle) {
        ARouterUtils.transfer(requestCode, activity, SELECT_CHAT_PATH, bundle, true);
    }

    @Override
    public void transferToMessageStatusView(Activity activity) {
        ARouterUtils.transfer(activity, MESSAGE_STATUS_PATH);
    }

    @Override
    public void transferToAddLocalContactView(Activity activity, Bundle bundle) {
        // The caller's bundle is the only source of extras here; nothing is added to it.
        ARouterUtils.transfer(activity, ADD_LOCAL_CONTACT_PATH, bundle, true);
    }

    @Override
    public void transferToAutoDownloadView(Activity activity) {
        ARouterUtils.transfer(activity, AUTO_DOWNLOAD_PATH);
    }

    @Override
    public void transferToRQResultView(Activity activity) {
        ARouterUtils.transfer(activity, QR_RESULT_PATH);
    }

    @Override
    public void transferToPCView(Activity activity) {
        ARouterUtils.transfer(activity, QR_PC_PATH);
    }

    @Override
    public void transferToDownloadRecord(Activity activity) {
        ARouterUtils.transfer(activity, DOWNLOAD_RECORD_PATH);
    }

    @Override
    public void transferToQRFriendinfoView(Activity activity, Bundle bundle) {
        // The QR-scan variant opens its own route, QRFRIEND_INFO_PATH, using the same
        // bundle-passing form.
        ARouterUtils.transfer(activity, QRFRIEND_INFO_PATH, bundle, true);
    }

    /**
     * 邀请进入新的群聊
     */
    @Override
    public void transferToSelectContactsForGroupHelper(Activity activity) {
        // type 1 goes into a new bundle, and the request is routed through the static
        // ModuleIMUIManager.imViewTransferService rather than through this instance. It therefore
        // reaches ROOM_CREATE_PATH by way of whatever object that field holds, and the field must
        // be non-null when this runs.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        ModuleIMUIManager.imViewTransferService.transferToCreateRoomView(activity, bundle);
    }

    @Override
    public void transferToGroupHelperView(Activity activity, Bundle bundle) {
        // Unlike transferToSelectContactsForGroupHelper, this method opens GROUP_HELPER_PATH
        // itself with the caller's bundle.
        ARouterUtils.transfer(activity, GROUP_HELPER_PATH,bundle,true);
    }
}
