/*
 * Builds a two-field input dialog whose confirm button passes both field values to a
 * DialogPairClickListener. Build collects a title, a starting value for the first field, a length
 * limit and the listener; build() inflates the pair layout, applies them and returns the dialog
 * without showing it. Back key and outside touches do nothing, so the listener must dismiss the
 * dialog, and without a listener both buttons are hidden. The nested listener differs from
 * DialogClickListener only in its edit callback, which takes both values.
 */
package com.galvenia.librarycommonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.zhy.autolayout.utils.AutoUtils;

public class InputPairDialog extends Dialog {
    public InputPairDialog(Context context) {
        super(context);
    }

    public InputPairDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InputPairDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Build {
        private Context context;
        private String title;              //标题
        private String content;            //对话框内容
        private DialogPairClickListener dialogClickListener;    //按钮点击事件
        private EditText editText; //输入框
        private EditText editTextDomain;
        /**
         * Applies to the et_dialog_ip field only; et_dialog_domain gets no length filter here.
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

        public Build setDialogClickListener(DialogPairClickListener dialogClickListener) {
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

        public InputPairDialog build() {
            final InputPairDialog dialog = new InputPairDialog(context, R.style.simpleDialogStyle);

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.layout_dialog_pair_input, null);
            AutoUtils.auto(v);

            dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The filter also cuts starting content: with the default of 35, a 40-character value
            // keeps only its first 35 characters.
            editText = (EditText) v.findViewById(R.id.et_dialog_ip);
            editTextDomain = v.findViewById(R.id.et_dialog_domain);

            //设置限制文本的长度
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitChar)});
            // Unlike InputDialog, null or empty content leaves the first field untouched, and the
            // domain field is never pre-filled.
            if (!TextUtils.isEmpty(content)) {
                //如果有传入的ip，则设置进去
                editText.setText(content);
                editText.setSelection(editText.getText().length());
            }


            if (dialogClickListener != null) {
                TextView dialog_right_bt = v.findViewById(R.id.tv_dialog_right_button);
                dialog_right_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first field's window token is used to hide the keyboard; both
                        // fields are in the same window, so it covers either one.
                        KeyboardHideUtil.hideKeyboard(context, editText.getWindowToken());
                        // Both values are trimmed and passed in field order, ip first and domain
                        // second; a blank field arrives as an empty string.
                        dialogClickListener.onRightButtonClickFromEdit(dialog, editText.getText().toString().trim(), editTextDomain.getText().toString().trim());
                    }
                });
            } else {
                v.findViewById(R.id.tv_dialog_right_button).setVisibility(View.GONE);
            }

            if (dialogClickListener != null) {
                TextView dialog_left_bt = v.findViewById(R.id.tv_dialog_left_button);
                dialog_left_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardHideUtil.hideKeyboard(context, editText.getWindowToken());
                        // The left button passes only the dialog, so the typed values are not
                        // delivered.
                        dialogClickListener.onLeftButtonClick(dialog);
                    }
                });
            } else {
                v.findViewById(R.id.tv_dialog_left_button).setVisibility(View.GONE);
            }

            // A null title leaves the layout's default title text in place.
            if (title != null) {
                TextView dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
                dialog_title.setText(title);
            }

            return dialog;
        }
    }

    public interface DialogPairClickListener {
        void onLeftButtonClick(Dialog dialog);

        void onRightButtonClick(Dialog dialog);

        void onRightButtonClickFromEdit(Dialog dialog, String editData, String editDomain);
    }
}
