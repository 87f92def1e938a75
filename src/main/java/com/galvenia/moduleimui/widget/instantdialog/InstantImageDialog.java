/*
 * Builds a dialog that previews an image or video chat message together with the sender's avatar
 * and name. Callers chain setFriend, setChatMessage and setDialogClickListener on Build and then
 * call build, which inflates the layout, binds the two buttons and loads the pictures. build reads
 * friend and chatMessage directly, so both must be set before it. The dialog can be cancelled with
 * back or by touching outside, and showing it is left to the caller.
 */
package com.galvenia.moduleimui.widget.instantdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.dialog.DialogClickListener;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulegallery.glide.Picture;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class InstantImageDialog extends Dialog {

    public InstantImageDialog(Context context) {
        super(context);
    }

    public InstantImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InstantImageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Holds the inputs until build; each setter returns the builder so calls can be chained, and a
     * repeated setter call replaces the earlier value.
     */
    public static class Build {
        private Context context;
        private DialogClickListener dialogClickListener;
        private ChatMessage chatMessage;
        private Friend friend;

        public Build(Context context) {
            this.context = context;
        }

        public Build setChatMessage(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
            return this;
        }

        public Build setFriend(Friend friend) {
            this.friend = friend;
            return this;
        }

        public Build setDialogClickListener(DialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        public InstantImageDialog build() {
            final InstantImageDialog dialog = new InstantImageDialog(context, R.style.simpleDialogStyle);
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_instant_image, null);
            // Scales the inflated view's dimensions with the AutoLayout helper before the view is
            // attached to the dialog.
            AutoUtils.auto(contentView);
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT));

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // The anonymous listeners read dialogClickListener when clicked, so a listener set
            // after build still receives the clicks; each button passes this dialog to its
            // handler.
            contentView.findViewById(R.id.tv_dialog_right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogClickListener.onRightButtonClick(dialog);
                }
            });
            contentView.findViewById(R.id.tv_dialog_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogClickListener.onLeftButtonClick(dialog);
                }
            });
            CircleImageView iv_head = (CircleImageView) contentView.findViewById(R.id.iv_head);
            TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
            ImageView iv_content  = (ImageView) contentView.findViewById(R.id.iv_content);
            ImageView iv_video = (ImageView) contentView.findViewById(R.id.iv_video);

            // 头像
            String domain = DomainUtil.checkDomain(friend.getDomain());
            Drawable defaultDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, friend.getUserId(), domain, false, defaultDrawable, defaultDrawable, iv_head);
            tv_name.setText(friend.getShowName());

            int type = chatMessage.getType();
            // Only types 2 and 6 change iv_video; any other type leaves it as the layout defines
            // it.
            if (type == 2) { // image
                iv_video.setVisibility(View.GONE);

            } else if (type == 6) { // video
                iv_video.setVisibility(View.VISIBLE);
            }

            // 图片
            if (type == 2 && new File(chatMessage.getFilePath()).exists()) { // 原图
                // Every branch turns off Glide's disk cache, so nothing loaded here is written to
                // it; this branch alone uses defaultpic as its error image.
                Glide.with(context).from(Picture.class).load(new Picture(chatMessage.getFilePath(), ""))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.defaultpic).into(iv_content);
            } else {
                String thumbPath = chatMessage.getThumburlFilePath();
                // Second choice is a local thumbnail file, checked for existence so a path to a
                // missing file is skipped.
                if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) { // 缩略图地址不为空，加载本地缩略图
                    Glide.with(context).from(Picture.class).load(new Picture(thumbPath, "")).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_content);
                } else if (!TextUtils.isEmpty(chatMessage.getFilePath()) || !TextUtils.isEmpty(chatMessage.getThumbnail())) {
                    Glide.with(context).from(Picture.class).load(new Picture("", chatMessage.getThumbnail())).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_content);
                }
            }

            return dialog;
        }
    }

}
