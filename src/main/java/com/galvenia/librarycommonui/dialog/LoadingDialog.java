/*
 * Shows a full-screen loading spinner that cannot be cancelled; its image runs a preloaded
 * animation while the dialog is visible. An isShow flag makes repeated show() calls do nothing,
 * and hide() and dismiss() both reset it. The context must be an Activity, because show() casts it
 * to check whether it is finishing.
 */
package com.galvenia.librarycommonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galvenia.librarycommonui.R;
import com.zhy.autolayout.utils.AutoUtils;

public class LoadingDialog extends Dialog {

    /**
     * The screen the dialog shows over, set by both constructors.
     */
    private Context context;
    /**
     * True from a show() that displayed the dialog until the next hide() or dismiss().
     */
    private boolean isShow = false;
    private Animation animation;
    private ImageView iv_loading;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_dialog_load, null);
        AutoUtils.auto(v);
        this.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Loaded once here and reused on every show.
        animation = AnimationUtils.loadAnimation(context, R.anim.loading);
        iv_loading = v.findViewById(R.id.iv_loading);
    }

    public LoadingDialog(Context context) {
        this(context, R.style.simpleDialogStyle);
    }

    @Override
    public void show() {
        // Skipped when the activity is finishing, so no window is added to a screen that is
        // closing.
        if (((Activity) context).isFinishing()) {
            return;
        }
        // Repeated show() calls are no-ops until hide() or dismiss() runs.
        if (!isShow) {
            super.show();
            isShow = true;
            iv_loading.startAnimation(animation);
        }
    }

    @Override
    public void hide() {
        if (isShow) {
            isShow = false;
            iv_loading.clearAnimation();
            // hide() removes the dialog through dismiss() rather than Dialog.hide(), and dismiss()
            // clears isShow again.
            dismiss();
        }

    }

    @Override
    public void dismiss() {
        // A caller may close the dialog with dismiss() instead of hide(); the next show() then
        // shows it again.
        isShow = false;
        super.dismiss();
    }
}
