/*
 * Shows a user's avatar full screen on the /gallery/usericon/preview route. It receives the user
 * id and domain, plus an optional nickname and show-more flag. init reads the fields that
 * handleBundle sets, so handleBundle must run first. init builds the views, picks a display name
 * and asks the user icon service to load the avatar, or closes the screen when no icon config is
 * set. A new image returned under request code 1000 replaces the shown avatar, and backClick hands
 * its path back as the result.
 */
package com.galvenia.modulegallery.usericonpreview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.dialog.SelectPhotoPopupWindow;
import com.galvenia.moduleusericon.ModuleUserIconManager;

import java.io.File;

@Route(path = "/gallery/usericon/preview")
public class UserIconPreviewActivity extends BaseTopbarActivity<UserIconPreviewPresenter> implements IUserIconPreviewView {

    public static final String KEY_USERID = "userid";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_SHOWMORE = "showmore";
    /**
     * path stays null until a new image arrives, so backClick returns a null result in that case.
     */
    private String userid;
    private String domain;
    private String path;
    private final String TAG = UserIconPreviewActivity.class.getSimpleName();
    private String nickName;
    private boolean isShowMore = false;

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.head_personal));
    }

    @Override
    protected void setPresenter() {
        presenter = new UserIconPreviewPresenter(this);
    }

    @Override
    protected void backClick() {
        // Always reports RESULT_OK, with the latest new image path, or null, under result.
        Intent intent = new Intent();
        intent.putExtra("result", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void handleBundle(Bundle bundle) {
        userid = bundle.getString(KEY_USERID);
        domain = bundle.getString(KEY_DOMAIN);
        nickName = bundle.getString(KEY_NICKNAME);
        // A missing show-more flag defaults to false, which hides the button.
        isShowMore = bundle.getBoolean(KEY_SHOWMORE, false);
    }

    private ImageView imageView;

    private ImageView iv_showpop;

    private SelectPhotoPopupWindow selectPhotoPopupWindow;

    @Override
    public void init() {

        selectPhotoPopupWindow = new SelectPhotoPopupWindow(this);

        imageView = (ImageView) findViewById(R.id.iv_photo_view);
        iv_showpop = (ImageView) findViewById(R.id.iv_showpop);

        iv_showpop.setVisibility(isShowMore ? View.VISIBLE : View.GONE);

        // setImageTintList needs API 21, so older devices keep the untinted icon.
        if (Build.VERSION.SDK_INT >= 21) {
            iv_showpop.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.mjt_main_colors)));
        }

        iv_showpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown against the view with id main.
                selectPhotoPopupWindow.show(findViewById(R.id.main));
            }
        });

        // Without a user icon config, the screen closes instead of loading an avatar.
        if (ModuleUserIconManager.userIconConfig != null) {
            Friend friend = FriendDao.getInstance().getFriend(userid);
            // Name priority is the logged-in user's stored nickname when userid matches the stored
            // id, then the friend's display name, then the nickname extra. For example, an unknown
            // user opened with a nickname falls through to that nickname.
            String name = !TextUtils.isEmpty(userid) && userid.equals(NetworkUserSpUtil.getInstanse().getUserid()) ?
                    NetworkUserSpUtil.getInstanse().getNickName() : friend != null ? friend.getShowName() : nickName;
            String s = UserUtil.getShortName(name);
            // The drawable built from the short name fills both drawable arguments of
            // loadUserIcon.
            Drawable userHeadPhoto = UserUtil.getUserHeadPhoto(s);
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, userid, domain, false, userHeadPhoto, userHeadPhoto, imageView);
        } else {
            this.finish();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_preview_user_icon;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK reply to request code 1000 with a non-null result path changes the picture;
        // anything else keeps the current image and leaves path unchanged.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    path = data.getStringExtra("result");
                    if (path != null) {
                        File file = new File(path);
                        // Memory and disk caches are skipped so that a file rewritten at the same
                        // path is decoded again; if loading fails, icon_head is shown.
                        Glide.with(this)
                                .load(Uri.fromFile(file))
                                .asBitmap()
                                .error(R.drawable.icon_head)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imageView);
                    }
                }
            }
        }
    }

}
