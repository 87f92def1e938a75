/*
 * Drives a friend-detail screen around one Friend and an optional room id. It calls the IM friend
 * service, the network user search and the HTTP client. Results are written into the friend,
 * local-contact and new-friend DAOs, event-bus events are posted so other screens can refresh, and
 * the outcome goes back through IFriendInfoNewView. A setFriend overload must run before any other
 * public action, because every action reads the friend field; the two-argument overload also
 * starts the first load. Network results arrive in callbacks, which change the shared friend
 * object in place.
 */
package com.galvenia.moduleimui.view.contact.friendinfonew;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.WzwSpUtil;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommon.utils.ValidateUtil;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.event.CloseChatActivityEvent;
import com.galvenia.libraryeventbus.event.LocalContactsLoadEvent;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.InviteUserBean;
import com.galvenia.librarynetwork.bean.UserInfoBean;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarynetwork.service.callback.ISearchUsersCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.mjt.mta.anotation.Contact;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.friend.IAddFriendCallback;
import com.galvenia.moduleim.friend.IDeleteFriendCallback;
import com.galvenia.moduleim.friend.IGetFriendInfoCallback;
import com.galvenia.moduleim.friend.IInviteFriendRegisterCallback;
import com.galvenia.moduleim.friend.IRemarkFriendCallback;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.event.FriendStatusChangeEvent;
import com.galvenia.moduleimui.event.UpdateFriendInfoEvent;
import com.galvenia.moduleimui.utils.FriendHelper;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class FriendInfoNewPresenter extends BasePresenter {

    private static final String TAG = FriendInfoNewPresenter.class.getSimpleName();

    /**
     * Receives every screen callback; set once in the constructor and never replaced.
     */
    private IFriendInfoNewView iFriendInfoNewView;

    /**
     * Shared mutable state for all actions and callbacks; it stays null until setFriend runs, and
     * the add, invite, search and delete callbacks change its status, ids and names.
     */
    private Friend friend;

    /**
     * Passed only to getFriendInfo; the one-argument setFriend leaves it unchanged, so it is null
     * unless the two-argument form has run.
     */
    private String roomId;

    public FriendInfoNewPresenter(IFriendInfoNewView iFriendInfoNewView) {
        this.iFriendInfoNewView = iFriendInfoNewView;
    }

    /**
     * Stores both values and loads at once: any user id other than the fixed "10006" goes through
     * the IM friend-info lookup, and that id goes through a phone-number search instead. A null
     * friend or null user id throws here.
     */
    public void setFriend(Friend friend, String roomId) {
        this.friend = friend;
        this.roomId = roomId;
        if (!this.friend.getUserId().equals("10006")) {
            getUserInfo();
        } else {
            searchUser();
        }

    }

    /**
     * Swaps the friend without loading anything and without touching roomId.
     */
    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    /**
     * Sends a GET to the signed-in host's detail endpoint, passing the friend's phone as account
     * and the saved access token as the Authorization header. Only a statusCode of 200 reaches the
     * view, with the data field parsed into UserInfoBean; other codes and transport errors are
     * only logged.
     */
    private void getUserInfoDetail(Friend friend) {
        String url = "https://" + WzwSpUtil.getInstanse().getSignIp() + "/user/api/detail/v1";
        Applog.print(TAG + " getUserInfoDetail  url:" + url);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", friend.getToTelephone());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", WzwSpUtil.getInstanse().getAccessToken());
        HttpsClient.getInstanse().
                getWithHeader(url, params, headers, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Applog.systemOut(TAG + " getUserInfoDetail onError msg:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Applog.systemOut(TAG + " getUserInfoDetail onResponse:" + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int statusCode = ((Integer) jsonObject.get("statusCode")).intValue();
                        if (statusCode == 200) {
                            UserInfoBean userInfoBean = JSON.parseObject(jsonObject.getString("data"), UserInfoBean.class);
                            iFriendInfoNewView.updateUserInfo(userInfoBean);
                        }
                    }
                });
    }

    // 按手机号查找用户并更新好友信息
    private void searchUser() {
        // Only the first search hit is used. Network errors, error codes, a null user and an empty
        // list all leave the friend and the view untouched.
        LibraryNetworkManager.networkService.searchUsers(friend.getToTelephone(), new ISearchUsersCallback<List<MUser>>() {
            @Override
            public void onResonseSuccess(List<MUser> data) {
                if (data != null && data.size() > 0) {
                    MUser mUser = data.get(0);
                    friend.setUserId(mUser.getUserId());
                    friend.setDomain(mUser.getDomain());
                    // The status depends only on the channel flag: 3 when hascolleague is false, 5
                    // when it is true.
                    if (!ChannelUtil.hascolleague) {
                        friend.setStatus(3);
                    } else {
                        friend.setStatus(5);
                    }
                    friend.setDomainVersion("1");
                    // The whole row is saved with the found id, domain and domain version "1"
                    // before the view is asked to switch mode.
                    FriendDao.getInstance().updateFriend(friend);
                    iFriendInfoNewView.updateMode();
                }
            }

            @Override
            public void onNetworkError(Exception error) {

            }

            @Override
            public void onResponseError(int responseCode) {

            }

            @Override
            public void onUserNull() {

            }
        });
    }

    private void getUserInfo() {
        // Among the non-success outcomes, only a hidden user has a visible effect: a toast, then
        // the screen closes. Null user and no permission are just logged, and a failure does
        // nothing.
        ModuleIMManager.friendService.getFriendInfo(friend.toMUser(), roomId, new IGetFriendInfoCallback() {
            @Override
            public void onGetDataUserNull() {
                Applog.systemOut(TAG + " onGetDataUserNull");
            }

            @Override
            public void onGetDataNoPermission() {
                Applog.systemOut(TAG + " onGetDataNoPermission");
            }

            @Override
            public void onGetDataUserHidden() {
                Applog.systemOut(TAG + " onGetDataUserHidden");
                ToastUtils.showShortToastSafe(R.string.toast_can_not_get_user_info);
                iFriendInfoNewView.activityFinish();
            }

            @Override
            public void onSuccess(MUser mUser) {
                Applog.systemOut(TAG + " onSuccess  user:" + mUser.toString());

                // A nickname identical to the phone number is not stored, so an existing display
                // name is never replaced by bare digits; the method returns before the database,
                // events or view are touched.
                if (mUser.getNickname().equals(mUser.getPhone())) {
                    return;
                }

                // The friend table is keyed by user id plus domain; the in-memory friend gets the
                // same nickname right after.
                FriendDao.getInstance().updateUserNickName(friend.getUserId(), mUser
                        .getNickname(), friend.getDomain());

                friend.setNickName(mUser.getNickname());
                LocalContact localContact = LocalContactDao.getInstance()
                        .getLocalContactsFromPhone(friend.getToTelephone());
                if (localContact != null) {
                    localContact.setNickName(mUser.getNickname());
                    // Spelling fields are rebuilt from the nickname only when there is no remark
                    // name, because remakeLocalName builds them from the remark name, which must
                    // keep priority for sorting and search.
                    if (TextUtils.isEmpty(localContact.getRemarkName())) {
                        localContact.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone (localContact.getNickName()));
                        localContact.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone (localContact.getNickName()));
                    }
                    LocalContactDao.getInstance().createOrUpdateContact(localContact);
                }
                UpdateFriendInfoEvent.post(new UpdateFriendInfoEvent(friend)); // 请求完成信息之后主动出发了UI刷新而已

                // The view refresh runs after the event, so listeners and this screen both see the
                // new nickname.
                iFriendInfoNewView.updateUi();
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * 本地备注信息(对自己的远程联系人)
     *
     * @param remarkName
     */
    public void remakeLocalName(String remarkName) {

        // A remark containing characters rejected by isExChar shows a toast and changes nothing.
        if (ValidateUtil.isExChar(remarkName)) {

            ToastUtils.showShortToast(R.string.special_characters);

            return;
        }

        // Local contacts are keyed by phone number, so this "userId" is the phone, and the same
        // phone value goes into CardUIUpdateEvent.
        String userId = friend.getToTelephone();

        LocalContact localContact = LocalContactDao.getInstance().getLocalContactsFromPhone(userId);
        // Without a matching local contact, only the in-memory friend and the posted events carry
        // the new remark.
        if (localContact != null) {
            localContact.setRemarkName(remarkName);
            localContact.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(remarkName));
            localContact.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(remarkName));
            LocalContactDao.getInstance().createOrUpdateContact(localContact); // 更新备注字段
        }
        friend.setRemarkName(remarkName);

        // Four events, for the card, local contacts, message list and friend info, so every place
        // showing the name can reload; the view is told last.
        CardUIUpdateEvent.post(new CardUIUpdateEvent(remarkName, userId));
        LocalContactsLoadEvent.post(new LocalContactsLoadEvent());
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        UpdateFriendInfoEvent.post(new UpdateFriendInfoEvent(friend));
        iFriendInfoNewView.remarkNameSuccess(remarkName);
    }

    /**
     * @param sync       是否与服务器同步
     * @param remarkName 同步服务器的备注
     */
    public void remakeFriendName(boolean sync, String remarkName) {

        // The same character check as remakeLocalName, done first so that neither the server nor
        // the friend table receives a rejected remark.
        if (ValidateUtil.isExChar(remarkName)) {

            ToastUtils.showShortToast(R.string.special_characters);

            return;
        }

        final String userId = friend.getUserId();
        final String domain = friend.getDomain();
        // The server call is asynchronous, and the local friend table and contact are updated
        // below without waiting for it. modifyRemarkName runs only if the server accepts, and a
        // server failure is silently dropped, so the local remark stays either way.
        if (sync) {
            ModuleIMManager.friendService.remarkFriendName(friend.toMUser(), remarkName, new IRemarkFriendCallback() {
                @Override
                public void onSuccess() {
                    ModuleIMManager.friendService.modifyRemarkName(friend.toMUser(), remarkName);
                }

                @Override
                public void onFail() {
                }
            });
        }
        FriendDao.getInstance().setRemarkName(userId, remarkName, domain);
        // Passes the same check again, then updates the local contact, the in-memory friend and
        // the events.
        remakeLocalName(remarkName);

    }

    public void deleteFriend() {
        // A failed delete is ignored; on success the branch below decides between downgrading and
        // removing the friend.
        ModuleIMManager.friendService.deleteFriend(friend.toMUser(), new IDeleteFriendCallback() {
            @Override
            public void onDeleteSuccess() {
                boolean isCompany;
                // The friend counts as a company colleague when any of its company-user records
                // has friend_status 1; null or empty lists give false. For example, records with
                // statuses 0 and 1 give true.
                List<CompanyUser> companyUsers = CompanyUserDao.getInstance().getCompanyUsersFromId(friend.getUserId());
                if (companyUsers == null || companyUsers.isEmpty()) {
                    isCompany = false;
                } else {
                    isCompany = false;
                    for (CompanyUser user : companyUsers) {
                        if (user.getFriend_status() == 1) {
                            isCompany = true;
                        }
                    }
                }
                Applog.systemOut("------isCompany---- " + isCompany);
                // A colleague is kept with status 6 in both the table and memory, and the view
                // gets true. Any other friend is removed through FriendHelper with the current
                // time, three refresh events are posted, and the view gets false.
                if (isCompany) {
                    ToastUtils.showShortToast(R.string.toast_you_are_company);
                    FriendDao.getInstance().updateFriendStatus(friend.getUserId(), 6, friend.getDomain());
                    friend.setStatus(6);
                    FriendStatusChangeEvent.post(new FriendStatusChangeEvent(friend.getUserId(), friend.getDomain()));
                    iFriendInfoNewView.deleteFriendSuccess(true);
                } else {
                    ToastUtils.showShortToast(R.string.toast_delete_friend_success);

                    FriendHelper.removeFriend(friend.getUserId(), friend.getDomain(), DateUtil.sk_time_current_time());
                    CardUIUpdateEvent.post(new CardUIUpdateEvent());
                    CloseChatActivityEvent.post(new CloseChatActivityEvent());
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());

                    iFriendInfoNewView.deleteFriendSuccess(false);
                }
            }

            @Override
            public void onDeleteFail() {
            }
        });
    }

    @Contact(eventID = "contact_detail_make_sys_call")
    public void sysCall() {
        // ACTION_CALL dials directly rather than opening the dialer. NEW_TASK is required because
        // the activity is started from the application context, not from an Activity.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", friend.getToTelephone(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LibraryCommonManager.appContext.startActivity(intent);
    }

    @Contact(eventID = "contact_detail_send_sys_msg")
    public void sysMessage() {
        // Opens an SMS composer addressed to the friend's phone; NEW_TASK is needed for the same
        // application-context reason.
        Uri uri = Uri.fromParts("smsto", friend.getToTelephone(), null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LibraryCommonManager.appContext.startActivity(intent);
    }

    @Contact(eventID = "contact_detail_make_call")
    public void sipCall(RxPermissions rxPermissions) {
        // Hands the RxPermissions instance, phone and domain to the SIP function service.
        FunctionServiceManager.sipFuctionService.callNumber(rxPermissions, friend.getToTelephone(),friend.getDomain());
    }

    @Contact(eventID = "contact_detail_send_msg")
    public void sipChat() {
        // Opening the in-app chat is left entirely to the view.
        iFriendInfoNewView.transferToChatActivity();
    }

    public void addFriend() {
        // On success, status 1 goes into memory and into the friend table, and the friend message
        // is converted and passed to ascensionNewFriend with 1; the view then switches mode and
        // the card is refreshed. Agree-add success is ignored, and failure only shows a toast.
        ModuleIMManager.friendService.addFriend(friend.toMUser(), new IAddFriendCallback() {
            @Override
            public void onAddSuccess(MFriendMessage friendMessage) {
                friend.setStatus(1);
                NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(friendMessage), 1);
                ToastUtils.showShortToast(R.string.add_attention_succ);
                FriendDao.getInstance().updateFriendStatus(friend.getUserId(), 1, friend.getDomain());
                iFriendInfoNewView.updateMode();
                CardUIUpdateEvent.post(new CardUIUpdateEvent());
            }

            @Override
            public void onAgreeAddSuccess(MFriendMessage friendMessage) {

            }

            @Override
            public void onAddFail() {
                ToastUtils.showShortToast(R.string.add_friend_failed);
            }
        });
    }

    /**
     * 邀请好友注册
     */
    public void inviteFriend() {
        // Each outcome other than success shows a toast. Success adopts the returned user id and
        // phone, picks status 3 or 5 by the same channel rule as searchUser, takes the saved IBC
        // domain, saves the full row and switches the view mode.
        ModuleIMManager.friendService.inviteFriendRegister(friend.getToTelephone(), new IInviteFriendRegisterCallback() {
            @Override
            public void onUserRigistered() {
                ToastUtils.showShortToast(R.string.toast_invite_user_registed);
            }

            @Override
            public void onInviteDomainError() {
                ToastUtils.showShortToast(R.string.toast_invite_domain_null);
            }

            @Override
            public void onNoVip() {
                ToastUtils.showShortToast(R.string.toast_invite_not_vip);
            }

            @Override
            public void onNoCount() {
                ToastUtils.showShortToast(R.string.toast_invite_no_count);
            }

            @Override
            public void onSuccess(InviteUserBean bean) {
                ToastUtils.showShortToast(R.string.toast_invite_success);
                friend.setUserId(bean.getUserId());
                friend.setToTelephone(bean.getUser());
                if (!ChannelUtil.hascolleague) {
                    friend.setStatus(3);
                } else {
                    friend.setStatus(5);
                }
                friend.setDomain(NetworkUserSpUtil.getInstanse().getIBCDomain());
                friend.setDomainVersion("1");
                FriendDao.getInstance().updateFriend(friend);
                iFriendInfoNewView.updateMode();
            }

            @Override
            public void onFail() {
                ToastUtils.showShortToast(R.string.toast_invite_fail);
            }
        });
    }

    @Override
    public void init() {
        // Only delegates to the base presenter.
        super.init();
    }

    @Override
    public void destroy() {
        // Only delegates to the base presenter; pending network callbacks are not cancelled here.
        super.destroy();
    }
}
