/*
 * Shows the profile from ModuleUserManager.loginUser and routes edits through InfoPresenter. The
 * nickname row opens an input dialog whose trimmed text goes to editNickname, and
 * editNicknameSuccess then rereads the nickname from loginUser. The avatar row opens the gallery
 * preview under REQUEST_USER_ICON; a returned path shows the loading dialog and uploads the file,
 * and editUserHeadSuccess hides the dialog and reloads the avatar past the cache. The loading
 * dialog is created in init and dismissed in destroy if it is still showing.
 */
package com.galvenia.moduleuserui.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.InputDialog;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.galvenia.moduleuserui.R;

import java.io.File;

/**
 * 个人信息界面
 * The logged-in user's avatar, nickname and phone. The nickname is edited in an input dialog; the
 * avatar opens the gallery's avatar preview, whose picked and clipped picture is uploaded.
 */
@Route(path = "/user/info")
public class InfoActivity extends BaseTopbarActivity<InfoPresenter> implements IInfoView {

    /**
     * Matched in onActivityResult; only results carrying this code lead to an upload.
     */
    private static final int REQUEST_USER_ICON = 100;

    private ImageView iv_head;
    private TextView tv_nickname;
    private TextView tv_phone;
    private LoadingDialog loadingDialog;

    @Override
    protected void setPresenter() {
        presenter = new InfoPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_info;
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_info);
    }

    @Override
    public void init() {
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.ll_head).setOnClickListener(onClickListener);
        findViewById(R.id.ll_nickname).setOnClickListener(onClickListener);

        // Read once at init, so loginUser must already be set when this screen opens, or the next
        // lines throw.
        User user = ModuleUserManager.loginUser;
        tv_nickname.setText(user.getNickName());
        tv_phone.setText(user.getTelephone());
        // Passing false lets a cached avatar be used on the first display.
        loadHead(false);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_head) {
                // The user id and domain from loginUser pick whose avatar is previewed. The answer
                // comes back to onActivityResult under REQUEST_USER_ICON.
                ModuleGalleryManager.galleryViewTransferService.transferToUserIconPreviewView(REQUEST_USER_ICON,
                        InfoActivity.this, ModuleUserManager.loginUser.getUserId(), ModuleUserManager.loginUser.getDomain(), true);
            } else if (v.getId() == R.id.ll_nickname) {
                new InputDialog.Build(InfoActivity.this)
                        .setTitle(getResources().getString(R.string.title_edit_nickname))
                        .setContent(tv_nickname.getText().toString())
                        .setDialogClickListener(new SimpleDialogClickListener() {
                            @Override
                            public void onRightButtonClickFromEdit(Dialog dialog, String editData) {
                                super.onRightButtonClickFromEdit(dialog, editData);
                                // The text is trimmed so surrounding spaces are not saved. The
                                // label is not updated here; it changes only in
                                // editNicknameSuccess, from loginUser.
                                presenter.editNickname(editData.trim());
                            }
                        }).build().show();
            }
        }
    };

    /**
     * The avatar preview answers with the path of the new picture under "result", or none when
     * the user kept the old one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USER_ICON && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("result");
            // An empty or missing path means no new picture, so nothing is uploaded and no loading
            // dialog appears.
            if (!TextUtils.isEmpty(path)) {
                showLoading();
                // The presenter gets both the path string and a File on it. The loading dialog
                // stays up until editUserHeadSuccess hides it.
                presenter.uploadUserHead(path, new File(path));
            }
        }
    }

    /**
     * With isRefresh a new URL is built, so the new avatar is not taken from a cache.
     */
    private void loadHead(boolean isRefresh) {
        // Without an icon config the avatar is not loaded, and iv_head keeps whatever the layout
        // gives it.
        if (ModuleUserIconManager.userIconConfig == null) {
            return;
        }
        // One drawable, made from the short form of the nickname, serves as both the placeholder
        // and the error image.
        Drawable headPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(ModuleUserManager.loginUser.getNickName()));
        ModuleUserIconManager.userIconService.loadUserIcon(this, ModuleUserManager.loginUser.getUserId(),
                ModuleUserManager.loginUser.getDomain(), isRefresh, headPhoto, headPhoto, iv_head);
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread, so the presenter may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void editNicknameSuccess() {
        // Reads loginUser rather than the typed text, so the label shows whatever the presenter
        // stored.
        tv_nickname.setText(ModuleUserManager.loginUser.getNickName());
    }

    @Override
    public void editUserHeadSuccess(String url) {
        hideLoading();
        // Passing true builds a fresh URL, so the just-uploaded picture replaces the cached one.
        loadHead(true);
    }

    @Override
    public void destroy() {
        // The dialog is dismissed only if it is showing, so its window is not left attached when
        // the activity goes away.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
