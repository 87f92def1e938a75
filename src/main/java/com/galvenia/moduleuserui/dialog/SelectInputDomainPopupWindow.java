/*
 * Inflates a three-option sheet and shows it at the bottom of the window. All three options share
 * one click handler. That handler dismisses the popup first and then maps the tapped view to type
 * code 0 or 1 for the listener; the cancel view matches neither branch.
 */
package com.galvenia.moduleuserui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galvenia.moduleuserui.R;

/**
 * Bottom popup asking how the company domain is given when the user centre knows none for the
 * phone: 0 = typed in by hand, 1 = picked from the server's list. Cancel only closes it.
 */
public class SelectInputDomainPopupWindow extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int type);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public SelectInputDomainPopupWindow(Activity context, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_input_domain_moduleuserui, null);
        view.findViewById(R.id.tv_input_domain).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_server_domain).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key events while shown; outside touches are also allowed
        // to reach it.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.take_photo_anim);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing before the callback means anything the listener shows next opens after
            // the popup has closed.
            dismiss();
            int id = v.getId();
            if (id == R.id.tv_input_domain) {
                onItemClickListener.onItemClick(0);
            } else if (id == R.id.tv_server_domain) {
                onItemClickListener.onItemClick(1);
            }
        }
    };

    public void show(View anchor) {
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom of the anchor's window.
        // The anchor only supplies that window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
