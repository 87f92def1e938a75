/*
 * Update prompt built through the nested Build, showing the version name, a numbered list of
 * change notes, and left and right buttons that hand the dialog to a DialogClickListener. In
 * non-cancelable form the left button and its divider are hidden, and back presses and outside
 * touches do nothing, so the right button is the only exit. Clicks never dismiss the dialog by
 * themselves; the listener has to.
 */
package com.galvenia.moduleuserui.versioncheck;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenia.librarycommonui.dialog.DialogClickListener;
import com.galvenia.moduleuserui.R;
import com.zhy.autolayout.utils.AutoUtils;

public class VersionCheckTipsDialog extends Dialog {

    public VersionCheckTipsDialog(@NonNull Context context) {
        // Theme 0 makes Dialog use the context's default dialog theme.
        this(context, 0);
    }

    public VersionCheckTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public VersionCheckTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Build {
        private Context context;
        private String versionName;
        private String content;
        /**
         * Defaults to false, so a dialog built without setCancelable comes out in the forced,
         * single-button form.
         */
        private boolean cancelable = false;
        private DialogClickListener dialogClickListener;

        public Build(Context context) {
            this.context = context;
        }

        public Build setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Build setContent(String content) {
            this.content = content;
            return this;
        }

        public Build setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Build setDialogClickListener(DialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        public VersionCheckTipsDialog build() {

            VersionCheckTipsDialog dialog = new VersionCheckTipsDialog(context, R.style.simpleDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_version_check_tips_dialog, null);
            AutoUtils.auto(view);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView tv_version_name = (TextView) view.findViewById(R.id.tv_version_name);
            TextView tv_version_content = (TextView) view.findViewById(R.id.tv_version_content);
            View tv_bt_left = view.findViewById(R.id.tv_bt_left);
            View view_bt_center_line = view.findViewById(R.id.view_bt_center_line);
            View tv_bt_right = view.findViewById(R.id.tv_bt_right);
            if (cancelable) {
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                tv_bt_left.setVisibility(View.VISIBLE);
                view_bt_center_line.setVisibility(View.VISIBLE);
            } else {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                tv_bt_left.setVisibility(View.GONE);
                view_bt_center_line.setVisibility(View.GONE);
            }
            // The version name fills a format string from resources; a null versionName is shown
            // as "null".
            tv_version_name.setText(String.format(tv_version_name.getContext().getString(R.string.layout_dialog_version_check_tips_version_code), versionName));
            // When content is null or empty, the content view keeps its text from the layout.
            if(!TextUtils.isEmpty(content)){
                // items are separated by ';' and shown as a numbered list
                String[] split = content.split(";");
                StringBuilder sb =  new StringBuilder();
                if (split != null) {
                    for (int i = 1; i <= split.length; i++) {
                        sb.append(i+"."+split[i-1] + "\n");
                    }
                }
                tv_version_content.setText(sb.toString());
            }
            // Does nothing when no listener was set; the listener receives the dialog so it can
            // dismiss it.
            tv_bt_left.setOnClickListener(v->{
                if(dialogClickListener != null){
                    dialogClickListener.onLeftButtonClick(dialog);
                }
            });
            tv_bt_right.setOnClickListener(v->{
                if(dialogClickListener != null){
                    dialogClickListener.onRightButtonClick(dialog);
                }
            });
            return dialog;
        }
    }
}
