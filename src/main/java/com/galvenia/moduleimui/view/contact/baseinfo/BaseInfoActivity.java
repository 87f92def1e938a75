/*
 * Draws a user from one of two sources: a whole User in the bundle is drawn at once, otherwise
 * only the ids are kept and the presenter is asked to fetch the user. getUser is the view callback
 * that draws and stores a user, and init calls it directly for a card. The add-friend button stays
 * hidden until a user has been drawn, and its click does nothing while user is null, so friendship
 * can only be asked for a user the page has shown.
 */
package com.galvenia.moduleimui.view.contact.baseinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;

/**
 * The card of a user who is not a contact (a room member, the sender of a card): avatar, name and
 * number, with a button to ask for friendship. The user comes whole under key_data (a card), or
 * is fetched by key_userid and key_domain, with key_roomid telling the server the room it was
 * found in.
 */
@Route(path = "/im/contacts/baseinfo")
public class BaseInfoActivity extends BaseTopbarActivity<BaseInfoPresenter> implements IBaseInfoView {

    public static final String KEY_DATA = "key_data";
    public static final String KEY_USERID = "key_userid";
    public static final String KEY_DOMAIN = "key_domain";
    public static final String KEY_ROOMID = "key_roomid";

    /**
     * Set from the bundle or by getUser and null until a user is known, which the add-friend click
     * checks before calling the presenter.
     */
    private User user;
    private String userId;
    private String domain;
    private String roomId;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_addfriend;

    @Override
    protected void setPresenter() {
        presenter = new BaseInfoPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_details_info);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_base_info;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // Any of these may be missing; when a card is present, init never reads the three ids.
        user = (User) bundle.getSerializable(KEY_DATA);
        userId = bundle.getString(KEY_USERID);
        domain = bundle.getString(KEY_DOMAIN);
        roomId = bundle.getString(KEY_ROOMID);
    }

    @Override
    public void init() {
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_addfriend = findViewById(R.id.tv_addfriend);
        tv_addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    presenter.addFriend(user);
                }
            }
        });
        if (user != null) {
            getUser(user);
        } else {
            // Stays hidden until getUser runs, so the button cannot be pressed for a user that is
            // still being fetched.
            tv_addfriend.setVisibility(View.GONE);
            presenter.getUserInfo(userId, domain, roomId);
        }
    }

    @Override
    public void getUser(User user) {
        this.user = user;
        // An empty or null nickname falls back to the number: nickname null with telephone 12345
        // gives the name 12345, which also supplies the initials of the placeholder avatar below.
        String name = TextUtils.isEmpty(user.getNickName()) ? user.getTelephone() : user.getNickName();
        tv_name.setText(name);
        tv_phone.setText(user.getTelephone());
        // Undoes the hiding done in init once a fetched user arrives.
        tv_addfriend.setVisibility(View.VISIBLE);
        Drawable drawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(name));
        // The same initials drawable is passed for both drawable arguments, and the domain goes
        // through DomainUtil.checkDomain before the icon lookup.
        ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, user.getUserId(),
                DomainUtil.checkDomain(user.getDomain()), true, drawable, drawable, iv_head);
    }

    @Override
    public void activityfinish() {
        finish();
    }

    @Override
    public void updateAdapter() {
    }

    @Override
    public void destroy() {
    }
}
