/*
 * Implements the friend service by forwarding each operation to
 * LibraryNetworkManager.networkService and turning the network outcomes into the caller's callback
 * methods: response error, network error or success. Successful add, agree and delete requests
 * also send a friend notification message through SingleChatManager, built in handleAddFriend or
 * handleDeleteFriend, before the caller is notified. Greetings, replies and nickname changes send
 * such messages directly, with no network request and no callback. The class keeps no state of its
 * own, and every result arrives asynchronously through the callback passed in.
 */
package com.galvenia.moduleim.friend;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DeviceInfoUtil;
import com.galvenia.librarycommon.utils.SmsUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.InviteUserBean;
import com.galvenia.librarynetwork.bean.responsedata.BaseResponseBean;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseGetUserInfoCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarynetwork.utils.GZipUtil;
import com.galvenia.moduleim.R;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.message.SingleChatManager;
import com.galvenia.moduleim.service.IFriendService;

import java.util.List;

public class FriendManager implements IFriendService {
    /**
     * Uploads an empty contact string with compression type 0, the same values the other overload
     * falls back to for empty input. The server's user list goes straight to onSuccess. On a
     * network error the default handling from super runs first, then onFail.
     */
    @Override
    public void fetchAllFriends(final IFetchAllFriendsCallback callback) {
        Applog.info("---------fetchAllFriends---------");
        LibraryNetworkManager.networkService.uploadContacts("", 0, new DefaultBaseNetworkCallback<List<MUser>>() {
            @Override
            public void onResponseError(int errorCode) {
                callback.onFail();
            }

            @Override
            public void onResonseSuccess(List<MUser> contacts) {
                callback.onSuccess(contacts);
            }

            @Override
            public void onNetworkError(Exception e) {
                super.onNetworkError(e);
                callback.onFail();
            }
        });
    }

    /**
     * The compression type comes from the stored service info. With type 1 and non-empty JSON, the
     * gzipped string is uploaded with type 1. With null or empty JSON, the type is forced to 0 and
     * the input is sent unchanged.
     */
    @Override
    public void fetchAllFriends(String contactsJson, final IFetchAllFriendsCallback callback) {
        int compressedType = NetworkUserSpUtil.getInstanse().getServiceInfo().getCompressed_type();
        // Forcing type 0 here means GZipUtil.compress is never called on a null or empty string.
        if(contactsJson == null || contactsJson.length() == 0){
            compressedType = 0;
        }
        String contacts = contactsJson;
        if(compressedType == 1) //zip
            contacts = GZipUtil.compress(contacts);
        LibraryNetworkManager.networkService.uploadContacts(contacts, compressedType, new DefaultBaseNetworkCallback<List<MUser>>() {
            @Override
            public void onResponseError(int errorCode) {
                callback.onFail();
            }

            @Override
            public void onResonseSuccess(List<MUser> contacts) {
                callback.onSuccess(contacts);
            }

            @Override
            public void onNetworkError(Exception e) {
                super.onNetworkError(e);
                callback.onFail();
            }
        });
    }

    /**
     * Sends an add request with type string "1" plus the user's id, domain and phone. A status of
     * 5 counts as failure. Any other status goes to handleAddFriend, which picks between a sent
     * and an accepted result.
     */
    @Override
    public void addFriend(final MUser mUser, final IAddFriendCallback callback) {
        LibraryNetworkManager.networkService.addFriend(mUser.getUserId(), mUser.getDomain(), "1", mUser.getPhone(), new DefaultBaseNetworkCallback<Integer>() {
            @Override
            public void onResponseError(int errorCode) {
                callback.onAddFail();
            }

            @Override
            public void onResonseSuccess(Integer status) {
                if(status == 5){
                    callback.onAddFail();
                } else
                    handleAddFriend(status, mUser, callback);
            }

            @Override
            public void onNetworkError(Exception e) {
                super.onNetworkError(e);
                callback.onAddFail();
            }
        });
    }

    /**
     * Sends the same request as addFriend but with type string "2". The request comes from the
     * user being agreed to.
     */
    @Override
    public void agreeAddFriend(final MUser mUser, final IAddFriendCallback callback) {
        LibraryNetworkManager.networkService.addFriend(mUser.getUserId(), mUser.getDomain(), "2", mUser.getPhone(), new DefaultBaseNetworkCallback<Integer>() {
            @Override
            public void onResponseError(int errorCode) {
                callback.onAddFail();
            }

            @Override
            public void onResonseSuccess(Integer status) {
                // On status 5, agreeing falls back to a fresh addFriend with the same user and
                // callback. The caller therefore gets the result of that second request, which
                // fails if it also returns 5.
                if(status == 5){
                    Applog.info("----------同意添加好友失败，状态码为5，反向添加好友----------");
                    addFriend(mUser, callback);
                } else
                    handleAddFriend(status, mUser, callback);
            }

            @Override
            public void onNetworkError(Exception e) {
                super.onNetworkError(e);
                callback.onAddFail();
            }
        });
    }

    /**
     * Any successful response counts as a deletion, and its body is ignored. handleDeleteFriend
     * then sends the notification before reporting success.
     */
    @Override
    public void deleteFriend(final MUser mUser, final IDeleteFriendCallback callback) {
        LibraryNetworkManager.networkService.deleteFriend(mUser.getUserId(), mUser.getDomain(), new DefaultBaseNetworkCallback<BaseResponseBean>() {
            @Override
            public void onResponseError(int errorCode) {
                callback.onDeleteFail();
            }

            @Override
            public void onResonseSuccess(BaseResponseBean baseResponseBean) {
                handleDeleteFriend(mUser, callback);
            }

            @Override
            public void onNetworkError(Exception e) {
                super.onNetworkError(e);
                callback.onDeleteFail();
            }
        });
    }

    /**
     * Sends a friend message with type code 500 to the given user. Nothing reports whether it was
     * delivered.
     */
    @Override
    public void sayHelloToFriend(MUser to_user, String content) {
        MFriendMessage message = MFriendMessage.createWillSendMessage(500, content, to_user.getUserId(), to_user.getDomain());
        SingleChatManager.getInstanse().sendNewFriendMessage(message.clone());
    }

    /**
     * Same as sayHelloToFriend but with type code 502.
     */
    @Override
    public void replyToFriend(MUser to_user, String content) {
        MFriendMessage message = MFriendMessage.createWillSendMessage(502, content, to_user.getUserId(), to_user.getDomain());
        SingleChatManager.getInstanse().sendNewFriendMessage(message.clone());
    }

    /**
     * Asks for the given column of the user's info. The three special outcomes map one to one onto
     * the callback, and a successful User is wrapped in a new MUser.
     */
    @Override
    public void getFriendInfo(final MUser mUser, String column, final IGetFriendInfoCallback callback) {
        LibraryNetworkManager.networkService.getUserInfo(mUser.getUserId(), mUser.getDomain(), column, new IBaseGetUserInfoCallback<User>() {
            @Override
            public void onGetDataUserNull() {
                callback.onGetDataUserNull();
            }

            @Override
            public void onGetDataNoPermission() {
                callback.onGetDataNoPermission();
            }

            @Override
            public void onGetDataUserHidden() {
                callback.onGetDataUserHidden();
            }

            // Unlike the other requests here, this network-error path skips super.onNetworkError
            // and calls onFail directly.
            @Override
            public void onNetworkError(Exception e) {
                callback.onFail();
            }

            @Override
            public void onResponseError(int errorCode) {
                callback.onFail();
            }

            @Override
            public void onResonseSuccess(User user) {
                callback.onSuccess(new MUser(user));
            }
        });
    }

    /**
     * Sends the new remark name for the user. Only success or failure reaches the caller, and the
     * response body is dropped.
     */
    @Override
    public void remarkFriendName(final MUser mUser, final String remarkName, final IRemarkFriendCallback callback) {
        LibraryNetworkManager.networkService.remarkFriend(mUser.getUserId(), mUser.getDomain(), remarkName, new DefaultBaseNetworkCallback<BaseResponseBean>() {
            @Override
            public void onResponseError(int errorCode) {
                callback.onFail();
            }

            @Override
            public void onResonseSuccess(BaseResponseBean baseResponseBean) {
                callback.onSuccess();
            }

            @Override
            public void onNetworkError(Exception e) {
                super.onNetworkError(e);
                callback.onFail();
            }
        });
    }

    @Override
    public void inviteFriendRegister(final String areaPhone, final IInviteFriendRegisterCallback callback) {
        LibraryNetworkManager.networkService.inviteFriend(areaPhone, new DefaultBaseNetworkCallback<InviteUserBean>() {
            @Override
            public void onResponseError(int errorCode) {
                // Error codes 16 to 19 each have a dedicated callback. Any other code, such as 20,
                // ends in onFail.
                if(errorCode == 16){
                    callback.onUserRigistered();
                } else if(errorCode == 17){
                    callback.onInviteDomainError();
                } else if(errorCode == 18){
                    callback.onNoVip();
                } else if(errorCode == 19){
                    callback.onNoCount();
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void onResonseSuccess(InviteUserBean inviteUserBean) {
                // The SMS is sent only when the device reports a SIM card. Otherwise a toast is
                // shown and no message goes out.
                if(DeviceInfoUtil.hasSimCard(LibraryCommonManager.appContext)){
                    String inviteUrl = "https://invite.example/d/t/index.html?f="+ NetworkUserSpUtil.getInstanse().getUserDomain();
                    String invite1 = LibraryCommonManager.appContext.getResources().getString(R.string.invite_sms_content_1);
                    String content = LibraryCommonManager.appContext.getResources().getString(R.string.channel_app_name);
                    String invite3 = LibraryCommonManager.appContext.getResources().getString(R.string.invite_sms_content_3);
                    // The text is the first invite resource, the app name, the third invite
                    // resource, and finally the invite link. The link carries the current user's
                    // domain as its query value.
                    String smsContent = invite1+content+invite3+inviteUrl;
                    SmsUtils.sendSMS(areaPhone, smsContent);
                }else {
                    ToastUtils.showShortToast(R.string.toast_no_sim);
                }
                // onSuccess runs whether or not the SMS was sent, so the server-side invite counts
                // even without a SIM card.
                callback.onSuccess(inviteUserBean);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onFail();
            }
        });
    }

    /**
     * Sends a type 510 message with the new nickname through the dedicated nickname method. The
     * message itself is passed, not a clone.
     */
    @Override
    public void modifyRemarkName(MUser mUser, String nickName) {
        MFriendMessage message = MFriendMessage.createWillSendMessage(510, nickName,
                mUser.getUserId(), mUser.getDomain());
        SingleChatManager.getInstanse().sendModifyFriendNichNameMessage(message);
    }

    /**
     * Builds the notification for a successful add or agree. Status 1 or 3 makes a 503 message
     * carrying the friend's nickname and phone and reports onAddSuccess. Status 2 or 4 makes a 508
     * message and reports onAgreeAddSuccess.
     */
    private void handleAddFriend(int status, MUser mUser, IAddFriendCallback callback){
        String userId = mUser.getUserId();
        String domain = mUser.getDomain();
        MFriendMessage message = null;
        // 1 and 3 are reported as a sent request, 2 and 4 as an accepted one
        if(status == 1 || status == 3){
            message = MFriendMessage.createWillSendMessage(503, null, userId, domain);
            message.setFriendNickName(mUser.getNickname());
            message.setFriendTelephone(mUser.getPhone());
        }else if(status == 2 || status == 4){
            message = MFriendMessage.createWillSendMessage(508, null, userId, domain);
        }
        // The clone is sent before the telephone and sender name are set on message. The message
        // object itself, with those fields set, is what goes to the callback.
        SingleChatManager.getInstanse().sendNewFriendMessage(message.clone());
        message.setTelephone(mUser.getPhone());
        message.setFromUserName(mUser.getNickname());
        if(status == 1 || status == 3){
            callback.onAddSuccess(message);
        }else if(status == 2 || status == 4){
            callback.onAgreeAddSuccess(message);
        }
    }

    /**
     * Sends a type 505 notification to the removed user, then reports success. The order means the
     * message is dispatched before the caller reacts to the deletion.
     */
    private void handleDeleteFriend(MUser mUser, IDeleteFriendCallback callback){
        MFriendMessage message = MFriendMessage.createWillSendMessage(505, null, mUser.getUserId(), mUser.getDomain());
        SingleChatManager.getInstanse().sendNewFriendMessage(message.clone());
        callback.onDeleteSuccess();
    }
}
