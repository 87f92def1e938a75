/*
 * Builds a message dialog with a title, content and up to two buttons. Build collects the texts,
 * content color, cancel behavior, a single-button switch and one listener; build() inflates the
 * tips layout, applies them and returns the dialog without showing it. Buttons appear only when a
 * listener is set, and the listener decides whether a click closes the dialog. Single-button mode
 * then also hides the left button and its divider.
 */
package com.galvenia.librarycommonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenia.librarycommonui.R;
import com.zhy.autolayout.utils.AutoUtils;

public class TipsDialog extends Dialog {
    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public TipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public static class Build {
        private Context context;
        private String title;              //标题
        private String content;            //对话框内容
        private DialogClickListener dialogClickListener;    //按钮点击事件
        /**
         * True lets both the back key and a touch outside close the dialog; false blocks both.
         */
        private boolean cancelable = true;      //弹出框是否可以手动消除
        private boolean isSingleChoise = false; //是否只有单个选项
        private String rightBtText;
        private String leftBtText;
        /**
         * Zero means the layout's color is kept, so a fully transparent color, whose int value is
         * 0, cannot be chosen here.
         */
        private int contentTextColor;

        public Build(Context context) {
            this.context = context;
        }

        public Build setTitle(String title) {
            this.title = title;
            return this;
        }

        public Build setRightBtText(String rightBtText) {
            this.rightBtText = rightBtText;
            return this;
        }

        public Build setLeftBtText(String leftBtText) {
            this.leftBtText = leftBtText;
            return this;
        }

        public Build setContent(String content) {
            this.content = content;
            return this;
        }

        public Build setContentTextColor(int color) {
            this.contentTextColor = color;
            return this;
        }

        public Build setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Build setSingleChoise(boolean singleChoise) {
            isSingleChoise = singleChoise;
            return this;
        }

        public Build setDialogClickListener(DialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        public TipsDialog build() {
            final TipsDialog dialog = new TipsDialog(context, R.style.simpleDialogStyle);

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.layout_dialog_tips, null);
            AutoUtils.auto(v);
            dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (cancelable) {
                //能用返回键取消
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            } else {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }

            // Without a listener, both buttons are removed, so a dialog built with cancelable set
            // to false and no listener cannot be closed by the user.
            if (dialogClickListener != null) {
                TextView dialog_right_bt = v.findViewById(R.id.tv_dialog_right_button);
                dialog_right_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing dismisses the dialog unless the listener does so, as
                        // SimpleDialogClickListener does.
                        dialogClickListener.onRightButtonClick(dialog);
                    }
                });
                // Custom text replaces the layout's label only when it is non-null and non-empty;
                // an empty string keeps the default label.
                if (!TextUtils.isEmpty(rightBtText))
                    ((TextView) v.findViewById(R.id.tv_dialog_right_button)).setText(rightBtText);
            } else {
                v.findViewById(R.id.tv_dialog_right_button).setVisibility(View.GONE);
            }

            if (dialogClickListener != null) {
                TextView dialog_left_bt = v.findViewById(R.id.tv_dialog_left_button);
                dialog_left_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogClickListener.onLeftButtonClick(dialog);
                    }
                });
                if (!TextUtils.isEmpty(leftBtText))
                    ((TextView) v.findViewById(R.id.tv_dialog_left_button)).setText(leftBtText);
            } else {
                v.findViewById(R.id.tv_dialog_left_button).setVisibility(View.GONE);
            }

            // A null title leaves the layout's title as it is.
            if (title != null) {
                TextView dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
                dialog_title.setText(title);
            }

            // The color is applied only when content is set; a color given without content has no
            // effect.
            if (content != null) {
                TextView dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
                dialog_content.setText(content);
                if (contentTextColor != 0) {
                    ((TextView) v.findViewById(R.id.tv_dialog_content)).setTextColor(contentTextColor);
                }
            }


            // Runs after the buttons are wired, so the left button stays hidden even though it has
            // a click handler, and only the right button remains.
            if (isSingleChoise) {
                v.findViewById(R.id.v_line).setVisibility(View.GONE);
                v.findViewById(R.id.tv_dialog_left_button).setVisibility(View.GONE);
            }


            return dialog;
        }
    }

}
