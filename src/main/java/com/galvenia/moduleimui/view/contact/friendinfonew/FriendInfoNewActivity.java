/*
 * Draws one Friend in three steps: updateUi fills the name, nickname, remark and avatar,
 * updateMode picks the visible actions from the user id and status, and the presenter, given the
 * friend and room id, runs the actions and answers through the view callbacks. The friend field is
 * the shared state. The remark dialog, the more page and the chat jump all read it. reloadFriend
 * replaces it from FriendDao on a CardUIUpdateEvent or on a FriendStatusChangeEvent for this user,
 * while UpdateFriendInfoEvent patches only its names. A contact with the unregistered id is never
 * looked up in the database and only offers the invite.
 */
package com.galvenia.moduleimui.view.contact.friendinfonew;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.InputDialog;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.librarynetwork.bean.UserInfoBean;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.event.FriendStatusChangeEvent;
import com.galvenia.moduleimui.event.UpdateFriendInfoEvent;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.widget.PhoneItemView;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.tbruyelle.rxpermissions3.RxPermissions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A contact's card: avatar, name (the remark, with the nickname under it), the number with a
 * system call or SMS, and what can be done with the contact as things stand: chat and call (a
 * friend or colleague), ask for friendship (a user of the app), or invite to the app (a phone
 * contact who does not use it). The remark can be changed here; deleting is on the "more" page.
 * The contact comes under "data" (a Friend); "room_id" is the room it was opened from, if any.
 */
@Route(path = "/im/friend/info")
public class FriendInfoNewActivity extends BaseTopbarActivity<FriendInfoNewPresenter> implements IFriendInfoNewView {

    /** user id of a phone contact who does not use the app */
    private static final String UNREGISTERED_USER_ID = "10006";

    /**
     * Never null after init returns, because init closes the page when the bundle had none; the
     * event handlers read it without a check.
     */
    private Friend friend;
    /**
     * Passed to the presenter only in init; the later setFriend call in reloadFriend does not pass
     * it.
     */
    private String roomId;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_nickname;
    private TextView tv_remark;
    private LinearLayout ll_phone;
    private View rl_remark;
    private TextView tv_send_msg;
    private TextView tv_sip_call;
    private TextView tv_add_friend;
    private TextView tv_invite;
    private LoadingDialog loadingDialog;

    @Override
    protected void setPresenter() {
        presenter = new FriendInfoNewPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_details_info);
        // The more button, which leads to deletion, appears only for a contact in the friend list;
        // while friend is still null no button is set.
        if (friend != null && isFriend(friend)) {
            setRetText(getString(R.string.imui_contact_more));
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_friend_info_new;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        friend = (Friend) bundle.getSerializable("data");
        roomId = bundle.getString("room_id");
    }

    @Override
    public void init() {
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_remark = findViewById(R.id.tv_remark);
        ll_phone = findViewById(R.id.ll_phone);
        rl_remark = findViewById(R.id.rl_remark);
        tv_send_msg = findViewById(R.id.tv_send_msg);
        tv_sip_call = findViewById(R.id.tv_sip_call);
        tv_add_friend = findViewById(R.id.tv_add_friend);
        tv_invite = findViewById(R.id.tv_invite);
        loadingDialog = new LoadingDialog(this);
        if (friend == null) {
            // opened for a number that is no contact
            finish();
            return;
        }
        rl_remark.setOnClickListener(v -> showRemarkDialog());
        tv_send_msg.setOnClickListener(v -> presenter.sipChat());
        tv_sip_call.setOnClickListener(v -> presenter.sipCall(new RxPermissions(FriendInfoNewActivity.this)));
        tv_add_friend.setOnClickListener(v -> presenter.addFriend());
        tv_invite.setOnClickListener(v -> presenter.inviteFriend());
        // The phone row is added only when there is a number, so ll_phone stays empty for a
        // contact without one.
        if (!TextUtils.isEmpty(friend.getToTelephone())) {
            PhoneItemView phoneItemView = new PhoneItemView(this, new RxPermissions(this));
            phoneItemView.setMainView(findViewById(android.R.id.content));
            phoneItemView.setType(1);
            phoneItemView.setPhoneNum(friend.getToTelephone());
            ll_phone.addView(phoneItemView);
        }
        // The views and buttons are drawn from the bundle's friend before the presenter gets it,
        // and events are taken only after that, so a sticky UpdateFriendInfoEvent delivered on
        // registering finds the views ready.
        updateUi();
        updateMode();
        presenter.setFriend(friend, roomId);
        EventBusUtil.register(this);
    }

    /**
     * A friend, a colleague, or someone on the blacklist: the contact is in the friend list.
     */
    private static boolean isFriend(Friend friend) {
        int status = friend.getStatus();
        // Any other status, for example 3, counts as outside the list: a registered user then gets
        // add-friend, and a remark change goes to the local name.
        return status == 2 || status == 5 || status == 6 || status == -1;
    }

    private void showRemarkDialog() {
        // A null remark starts the field empty instead of showing the text null.
        new InputDialog.Build(this)
                .setTitle(getString(R.string.change_remarke))
                .setContent(friend.getRemarkName() == null ? "" : friend.getRemarkName())
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClickFromEdit(Dialog dialog, String text) {
                        super.onRightButtonClickFromEdit(dialog, text);
                        // Null becomes empty and surrounding spaces are trimmed: "  ab " is saved
                        // as "ab".
                        String remark = text == null ? "" : text.trim();
                        // A friend-list contact's remark goes through remakeFriendName with true;
                        // anyone else only gets a local name.
                        if (isFriend(friend)) {
                            presenter.remakeFriendName(true, remark);
                        } else {
                            presenter.remakeLocalName(remark);
                        }
                    }
                }).build().show();
    }

    @Override
    public void updateUi() {
        String showName = friend.getShowName();
        tv_name.setText(showName);
        // The nickname line shows only when both names are set and differ: remark ab with nickname
        // ab, or an empty remark, hides it.
        if (!TextUtils.isEmpty(friend.getRemarkName()) && !TextUtils.isEmpty(friend.getNickName())
                && !friend.getRemarkName().equals(friend.getNickName())) {
            tv_nickname.setVisibility(View.VISIBLE);
            tv_nickname.setText(friend.getNickName());
        } else {
            tv_nickname.setVisibility(View.GONE);
        }
        tv_remark.setText(friend.getRemarkName());
        Drawable drawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(showName));
        // The initials drawable is passed for both drawable arguments, and the domain is run
        // through DomainUtil.checkDomain first.
        ModuleUserIconManager.userIconService.loadUserIcon(this, friend.getUserId(),
                DomainUtil.checkDomain(friend.getDomain()), false, drawable, drawable, iv_head);
    }

    /**
     * Shows the actions that fit the contact's status.
     */
    @Override
    public void updateMode() {
        // Traced cases: id 10006 shows only invite; a registered user with status 2 shows chat,
        // plus call when the SIP service exists; a registered user with status 3 shows add-friend,
        // plus call.
        boolean registered = !UNREGISTERED_USER_ID.equals(friend.getUserId());
        boolean isFriend = registered && isFriend(friend);
        tv_send_msg.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        // Calling depends on a registered user and an available SIP service, not on friendship.
        tv_sip_call.setVisibility(registered && FunctionServiceManager.sipFuctionService != null ? View.VISIBLE : View.GONE);
        tv_add_friend.setVisibility(registered && !isFriend ? View.VISIBLE : View.GONE);
        tv_invite.setVisibility(registered ? View.GONE : View.VISIBLE);
    }

    @Override
    public void remarkNameSuccess(String remarkName) {
        updateUi();
    }

    @Override
    public void remarkNameFail() {
        ToastUtils.showShortToast(R.string.imui_contact_remark_fail);
    }

    @Override
    public void deleteFriendSuccess(boolean isCompany) {
        // A colleague stays in the contacts, so only the buttons are redrawn from the friend's
        // status; anyone else is gone and the card closes.
        if (isCompany) {
            updateMode();
        } else {
            finish();
        }
    }

    @Override
    public void activityFinish() {
        finish();
    }

    @Override
    public void transferToChatActivity() {
        // Only the friend's id and domain are passed; the room id is not.
        ModuleIMUIManager.imViewTransferService.transferToChatView(this, friend.getUserId(), friend.getDomain(), null);
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.hide();
    }

    @Override
    public void updateUserInfo(UserInfoBean userInfoBean) {
    }

    @Override
    protected void retTextViewClick() {
        Bundle bundle = new Bundle();
        // Sent under data, the key FriendInfoMoreActivity reads.
        bundle.putSerializable("data", friend);
        ModuleIMUIManager.imViewTransferService.transferToFriendInfoMoreView(this, bundle);
    }

    /**
     * Reads the contact again after a change of contacts; a friend whose row is gone was deleted.
     */
    private void reloadFriend() {
        // A phone contact without the app has no row to read, so it keeps the data from the
        // bundle.
        if (UNREGISTERED_USER_ID.equals(friend.getUserId())) {
            return;
        }
        // Looked up again by user id and domain.
        Friend stored = FriendDao.getInstance().getFriend(friend.getUserId(), friend.getDomain());
        if (stored == null) {
            // A missing row for a contact that was in the friend list means it was deleted, so the
            // card closes; for anyone else a missing row is expected and the page stays.
            if (isFriend(friend)) {
                finish();
            }
            return;
        }
        // The stored row replaces the bundle's copy, and the presenter gets it too so that later
        // actions use the new status.
        friend = stored;
        presenter.setFriend(friend);
        updateUi();
        updateMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCardUIUpdate(CardUIUpdateEvent event) {
        reloadFriend();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFriendStatusChange(FriendStatusChangeEvent event) {
        // Only status changes for this contact trigger a reload; events for other users are
        // ignored.
        if (friend.getUserId().equals(event.getUser_id())) {
            reloadFriend();
        }
    }

    /**
     * Sticky, so the last such event posted before this page registered is also delivered when it
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleUpdateFriendInfo(UpdateFriendInfoEvent event) {
        Friend changed = event.getFriend();
        // Both the user id and the number must match, and TextUtils.equals treats two null numbers
        // as equal; only the two names are copied, and the status is kept.
        if (changed != null && friend.getUserId().equals(changed.getUserId())
                && TextUtils.equals(friend.getToTelephone(), changed.getToTelephone())) {
            friend.setNickName(changed.getNickName());
            friend.setRemarkName(changed.getRemarkName());
            updateUi();
        }
    }

    @Override
    public void destroy() {
        // Pairs with the register call at the end of init.
        EventBusUtil.unregister(this);
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }
}
