/*
 * Builds a tips dialog with one message and a right-hand button. Callers set content,
 * cancelability and a click listener on Build, then call build, which creates a new dialog from
 * those values each time.
 */
package com.galvenia.modulesipui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenia.librarycommonui.dialog.DialogClickListener;
import com.galvenia.modulesipui.R;
import com.zhy.autolayout.utils.AutoUtils;

public class SipStateTipsDialog extends Dialog {

    public SipStateTipsDialog(Context context) {
        super(context);
    }

    public SipStateTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public SipStateTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Build {
        private String content;
        private Context context;
        private DialogClickListener dialogClickListener;
        /**
         * Defaults to false, so a built dialog ignores back presses and outside taps unless
         * setCancelable(true) was called.
         */
        private boolean cancelable = false;

        public Build(Context context) {
            this.context = context;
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

        public SipStateTipsDialog build() {
            final SipStateTipsDialog dialog = new SipStateTipsDialog(context, R.style.simpleDialogStyle);
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_sipstate_tips, null);
            AutoUtils.auto(layout);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Both back-key cancel and outside-touch cancel follow this one flag.
            if (cancelable) {
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            } else {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }

            // With no content set, the text already in the layout is left as it is.
            if (content != null) {
                ((TextView) layout.findViewById(R.id.tv_dialog_content)).setText(content);
            }

            // The click only hands the dialog to the listener and does not dismiss it, so the
            // listener has to close it. A listener must be set before the button is pressed, or
            // this throws a NullPointerException.
            layout.findViewById(R.id.tv_dialog_right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogClickListener.onRightButtonClick(dialog);
                }
            });

            return dialog;
        }
    }
}
