/*
 * Shows a user reached by QR code and lets the viewer add them as a friend. The user id, domain
 * and nickname are read from the launch bundle, and init fills the name and avatar from them.
 * Tapping the add button builds a User from the same fields and passes it to the presenter, which
 * calls activityfinish after a successful add. The other IBaseInfoView callbacks do nothing on
 * this screen.
 */
package com.galvenia.moduleimui.view.contact.qrfriendinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.view.contact.baseinfo.IBaseInfoView;
import com.galvenia.moduleusericon.ModuleUserIconManager;

import de.hdodenhof.circleimageview.CircleImageView;

@Route(path = "/im/qr/friend/info")
public class QRFriendInfoActivity extends BaseTopbarActivity<QRFriendInfoPresenter> implements IBaseInfoView {
    public static final String KEY_USERID = "QRFriendInfoActivity.KEY_USERID";
    public static final String KEY_DOMAIN = "QRFriendInfoActivity.KEY_DOMAIN";
    public static final String KEY_USERNICKNAME = "QRFriendInfoActivity.KEY_USERNICKNAME";
    private String userId;
    private String domain;
    private String nickname;
    private TextView tv_nickname;
    private CircleImageView iv_head;
    private TextView tv_addfriend;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_details_info);
    }

    @Override
    protected void setPresenter() {
        presenter = new QRFriendInfoPresenter(this);
    }

    /**
     * Callers must put the three KEY_ extras in the bundle; Bundle.getString returns null for any
     * key that is missing.
     */
    @Override
    public void handleBundle(Bundle bundle) {
        userId = bundle.getString(KEY_USERID);
        domain = bundle.getString(KEY_DOMAIN);
        nickname = bundle.getString(KEY_USERNICKNAME);
    }

    @Override
    public void init() {
        tv_nickname = findViewById(R.id.tv_name);
        iv_head = findViewById(R.id.iv_head);
        tv_addfriend = findViewById(R.id.tv_addfriend);
        tv_nickname.setText(nickname);
        // The avatar loads with the checked domain, while the add request below sends the raw
        // domain; the presenter replaces an empty one with the server's default.
        String checkedDomain = DomainUtil.checkDomain(domain);
        // One drawable, built from the nickname's short name, is passed for both drawable
        // arguments of loadUserIcon.
        Drawable defaultDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(nickname));
        ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, userId, checkedDomain, true, defaultDrawable, defaultDrawable, iv_head);
        tv_addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new User, so repeated taps send repeated requests with the
                // same id, domain and nickname.
                User mUser = new User();
                mUser.setDomain(domain);
                mUser.setUserId(userId);
                mUser.setNickName(nickname);
                presenter.addFriend(mUser);
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_qrfriend_info;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void getUser(User localUser) {

    }

    @Override
    public void activityfinish() {
        finish();
    }

    @Override
    public void updateAdapter() {

    }
}
