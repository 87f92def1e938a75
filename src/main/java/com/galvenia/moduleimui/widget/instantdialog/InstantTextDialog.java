/*
 * Builds a dialog that shows the sender's avatar and name above a one-line summary of a text, file
 * or card chat message. Callers set the friend, the chat message and the click listener on Build
 * and then call build, which inflates the layout, wires both buttons to the listener and fills the
 * views. build dereferences friend and chatMessage, so both must be set before it. Card messages
 * also query FriendDao and LocalContactDao while the dialog is being built.
 */
package com.galvenia.moduleimui.widget.instantdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.dialog.DialogClickListener;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryimageloader.LibraryImageLoaderManager;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class InstantTextDialog extends Dialog {
    public InstantTextDialog(Context context) {
        super(context);
    }

    public InstantTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InstantTextDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Each setter stores one input and returns the builder for chaining; nothing is read until
     * build runs.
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

        public InstantTextDialog build() {
            final InstantTextDialog dialog = new InstantTextDialog(context, R.style.simpleDialogStyle);
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_instant_text, null);
            AutoUtils.auto(contentView);
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT));

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // The listener field is read at click time, so setting it after build still takes
            // effect; each button hands this dialog to its handler.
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
            TextView tv_content  = (TextView) contentView.findViewById(R.id.tv_content);

            // 头像
            if (friend.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                LibraryImageLoaderManager.imageLoaderService.loadImage(LibraryCommonManager.appContext, R.drawable.icon_file_transfer, iv_head);
            } else {
                String domain = DomainUtil.checkDomain(friend.getDomain());
                Drawable defaultDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
                ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, friend.getUserId(), domain, false, defaultDrawable, defaultDrawable, iv_head);
            }

            tv_name.setText(friend.getShowName());

            // 文本
            String str = null;
            int type = chatMessage.getType();
            if (type == 1) { // text
                str = chatMessage.getContent();

            } else if (type == 9) { // file
                // Prefers getoFilePath when it is non-empty, else getFilePath; only the last path
                // segment is shown, e.g. /sdcard/docs/report.pdf gives report.pdf after the
                // file-type string.
                String filePath = !TextUtils.isEmpty(chatMessage.getoFilePath()) ? chatMessage.getoFilePath() : chatMessage.getFilePath();
                File fileMessage = new File(filePath);
                String name = fileMessage.getName();
                str = context.getResources().getString(R.string.message_type_file) + " " + name;

            } else if (type == 8) { // card
                // Content is split on colons, and a user id is taken from the second part only
                // when there are three or more parts, e.g. Alice:u42:x gives u42, while Alice:u42
                // gives no id and the card shows Alice.
                String[] strings = chatMessage.getContent().split(":");
                String userId = "";
                if (strings.length > 2) {
                    userId = strings[1];
                }

                String cardName;
                if (TextUtils.isEmpty(userId)) {
                    cardName = strings[0];
                } else {
                    // This local friend shadows the builder's field; it is the card's contact,
                    // looked up by the message's object id and the card user id.
                    Friend friend = FriendDao.getInstance().getFriend(chatMessage.getObjectId(), userId);
                    if (friend != null) {
                        LocalContact localContact = LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getToTelephone());
                        // A contact with getHidden equal to 1, no local contact for its
                        // getToTelephone value and a show name equal to that value is shown as the
                        // unknown-user string.
                        if (friend.getHidden() == 1 && localContact == null && friend.getShowName().equals(friend.getToTelephone())) {
                            cardName = context.getResources().getString(R.string.unknown_user);
                        } else {
                            cardName = friend.getShowName();
                        }
                    } else {
                        // When no friend matches, the card falls back to the first part of the
                        // content.
                        cardName = strings[0];
                    }
                }
                str = context.getResources().getString(R.string.message_type_card) + " " + cardName;

            }
            tv_content.setText(str);

            return dialog;
        }
    }

}
