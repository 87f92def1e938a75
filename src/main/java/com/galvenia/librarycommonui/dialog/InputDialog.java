/*
 * Builds a single-field text input dialog. Build collects a title, starting text, a length limit
 * and a listener; build() inflates the layout, applies them and returns the dialog without showing
 * it. Back key and outside touches are ignored, so the listener has to dismiss the dialog. Without
 * a listener, both buttons are hidden. Both buttons hide the soft keyboard before calling the
 * listener.
 */
package com.galvenia.librarycommonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.zhy.autolayout.utils.AutoUtils;

public class InputDialog extends Dialog {
    public InputDialog(Context context) {
        super(context);
    }

    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Build {
        private Context context;
        private String title;              //标题
        private String content;            //对话框内容
        private DialogClickListener dialogClickListener;    //按钮点击事件
        private EditText editText; //输入框

        /**
         * Maximum number of characters the field accepts; it must be set before build(), because
         * the filter is created there.
         */
        private int limitChar = 35;          //文本的长度限制


        public Build(Context context) {
            this.context = context;
        }

        public Build setTitle(String title) {
            this.title = title;
            return this;
        }


        public Build setContent(String content) {
            this.content = content;
            return this;
        }

        public Build setDialogClickListener(DialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        /**
         * 设置只能输入的长度限制
         */
        public Build setContentLimit(int limit) {
            this.limitChar = limit;
            return this;
        }

        public InputDialog build() {
            final InputDialog dialog = new InputDialog(context, R.style.simpleDialogStyle);

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.layout_dialog_input, null);
            AutoUtils.auto(v);

            dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The length filter also applies to setText below, so starting text longer than the
            // limit is cut: with the default of 35, a 40-character content keeps only its first 35
            // characters.
            editText = (EditText) v.findViewById(R.id.et_dialog_content);

            //设置限制文本的长度
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitChar)});
            if (content != null) {
                //如果有传入文本，设置进去
                editText.setText(content);
                editText.setSelection(editText.getText().length());
            } else {
                editText.setText("");
            }


            if (dialogClickListener != null) {
                TextView dialog_right_bt = v.findViewById(R.id.tv_dialog_right_button);
                dialog_right_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardHideUtil.hideKeyboard(context, editText.getWindowToken());
                        // The text is trimmed, so input made only of spaces arrives as an empty
                        // string; this button calls onRightButtonClickFromEdit, not
                        // onRightButtonClick.
                        dialogClickListener.onRightButtonClickFromEdit(dialog, editText.getText().toString().trim());
                    }
                });
            } else {
                // With no listener, the button is removed from the layout rather than left without
                // a handler.
                v.findViewById(R.id.tv_dialog_right_button).setVisibility(View.GONE);
            }

            if (dialogClickListener != null) {
                TextView dialog_left_bt = v.findViewById(R.id.tv_dialog_left_button);
                dialog_left_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardHideUtil.hideKeyboard(context, editText.getWindowToken());
                        dialogClickListener.onLeftButtonClick(dialog);
                    }
                });
            } else {
                v.findViewById(R.id.tv_dialog_left_button).setVisibility(View.GONE);
            }

            // A null title leaves the layout's own title text in place.
            if (title != null) {
                TextView dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
                dialog_title.setText(title);
            }

            return dialog;
        }
    }
}
