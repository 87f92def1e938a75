/*
 * Shares FriendInfoNewPresenter and the IFriendInfoNewView callbacks with the contact card but
 * uses only the delete path. A confirmed TipsDialog calls presenter.deleteFriend, loading is shown
 * and hidden through the dialog, and deleteFriendSuccess or activityFinish close the page. The
 * callbacks for remarks, chat, mode and user info are left empty because this page shows none of
 * that.
 */
package com.galvenia.moduleimui.view.contact.friendinfonew;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarynetwork.bean.UserInfoBean;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.R;

/**
 * More about a friend ("data", a Friend): the number and domain, and deleting the friend. A
 * colleague stays in the contacts after the deletion (as a colleague); anyone else is gone, and
 * this page and the friend's card close.
 */
@Route(path = "/im/friend/infomore")
public class FriendInfoMoreActivity extends BaseTopbarActivity<FriendInfoNewPresenter> implements IFriendInfoNewView {

    /**
     * Read from the bundle under data; without it the page closes at once.
     */
    private Friend friend;
    private LoadingDialog loadingDialog;

    @Override
    protected void setPresenter() {
        presenter = new FriendInfoNewPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_details_info);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_friend_info_more;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        friend = (Friend) bundle.getSerializable("data");
    }

    @Override
    public void init() {
        // Created before the null check, so the dialog exists even when the page closes straight
        // away.
        loadingDialog = new LoadingDialog(this);
        if (friend == null) {
            finish();
            return;
        }
        // The presenter needs the friend before the delete button can be pressed, so it is set
        // before the listener is attached.
        presenter.setFriend(friend);
        TextView tv_phone = findViewById(R.id.tv_phone);
        TextView tv_domain = findViewById(R.id.tv_domain);
        tv_phone.setText(friend.getToTelephone());
        tv_domain.setText(friend.getDomain());
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only on the dialog's right button; since the dialog is
                // cancelable, backing out of it leaves the friend in place.
                new TipsDialog.Build(FriendInfoMoreActivity.this)
                        .setCancelable(true)
                        .setContent(getString(R.string.dialog_content_delete_friend))
                        .setDialogClickListener(new SimpleDialogClickListener() {
                            @Override
                            public void onRightButtonClick(Dialog dialog) {
                                super.onRightButtonClick(dialog);
                                presenter.deleteFriend();
                            }
                        }).build().show();
            }
        });
    }

    @Override
    public void updateUi() {
    }

    @Override
    public void remarkNameSuccess(String remarkName) {
    }

    @Override
    public void remarkNameFail() {
    }

    @Override
    public void deleteFriendSuccess(boolean isCompany) {
        // Closes whatever isCompany says; this page does not redraw anything for a colleague.
        finish();
    }

    @Override
    public void activityFinish() {
        finish();
    }

    @Override
    public void transferToChatActivity() {
    }

    @Override
    public void updateMode() {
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
    public void destroy() {
        // Null only when destroy runs without init having created the dialog.
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }
}
