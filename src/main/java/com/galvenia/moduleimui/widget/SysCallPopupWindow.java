/*
 * Shows a full-screen, bottom-anchored popup offering dial, message and cancel actions over an
 * Activity. show dims the Activity window before displaying the popup, and the dismiss listener
 * undoes that dimming, so every way of closing restores the window. Clicks on all four views go
 * through one shared listener, which forwards dial or message to the ItemClickListener and then
 * dismisses.
 */
package com.galvenia.moduleimui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvenia.moduleimui.R;

public class SysCallPopupWindow extends PopupWindow {
    /**
     * Kept so that show and the dismiss listener can change this Activity's window attributes.
     */
    private Activity context;
    private TextView tv_dial;
    private TextView tv_message;
    private TextView tv_cancel;
    /**
     * The view the existing comment calls the background; a click on it only dismisses.
     */
    private View v_click;
    private ItemClickListener itemClickListener;

    public SysCallPopupWindow(final Activity context, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_syscall, null);
        tv_dial = view.findViewById(R.id.tv_dial);
        tv_message = view.findViewById(R.id.tv_message);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        v_click = view.findViewById(R.id.v_click);

        tv_dial.setOnClickListener(onClickListener);
        tv_message.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);
        v_click.setOnClickListener(onClickListener);

        setOutsideTouchable(true);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key input, so back dismisses it and runs the restore
        // listener below.
        setFocusable(true);
        setAnimationStyle(R.style.take_photo_anim);
        // Undoes exactly what show sets: alpha goes back to 1 and the dim flag is cleared.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.alpha = 1f;
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                context.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Set as a field initializer, so it already exists when the constructor body registers it on
     * the four views; a null ItemClickListener only skips the callback, and the dismiss still
     * runs.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.tv_dial) {
                if (itemClickListener != null) {
                    itemClickListener.onDialClick();
                }

            } else if (i == R.id.tv_message) {
                if (itemClickListener != null) {
                    itemClickListener.onMessageClick();
                }

            }
            // cancel and the background only dismiss
            dismiss();
        }
    };

    /**
     * Call this rather than showAtLocation directly, or the window is not dimmed to alpha 0.8
     * while the popup is open.
     */
    public void show(View view) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 0.8f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(params);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public interface ItemClickListener {
        void onDialClick();

        void onMessageClick();
    }
}
