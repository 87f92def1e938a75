/*
 * Shows a full-screen popup over an Activity with a share row, a second action row and a cancel
 * row, dimming the host window while it is open. All four clickable views share one click
 * listener: the share row calls item1, the second row calls item2, and cancel or the background
 * area calls nothing. Every click then dismisses the popup. show() dims the window, and the
 * dismiss listener restores it on every dismiss path.
 */
package com.evtavo.office.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavo.office.officereader.R;

public class TBSFileSelectPopupWindow extends PopupWindow {
    private TextView tv_share;
    private TextView tv_tbs;
    private TextView tv_cancel;
    private View v_click;
    private Activity context;
    private PopItemClickListener popItemClickListener;


    /**
     * Delegates with isVisible set to true, so the share row is shown.
     */
    public TBSFileSelectPopupWindow(Activity cxt) {
        this(cxt, true);
    }

    /**
     * The Activity is kept because both show() and the dismiss listener change its window
     * attributes; isVisible picks VISIBLE or GONE for the share row, and GONE also removes its
     * space from the layout.
     */
    public TBSFileSelectPopupWindow(Activity cxt, boolean isVisible) {
        this.context = cxt;

        LayoutInflater inflater = LayoutInflater.from(cxt);
        // Inflated with a null root, so the root's layout params from the XML are not applied; the
        // MATCH_PARENT width and height set below decide the size instead.
        View view = inflater.inflate(R.layout.layout_popupwindow_tbs_selector,
                null);
        View view_share = view
                .findViewById(R.id.view_share);
        tv_share = (TextView) view
                .findViewById(R.id.tv_share);
        tv_tbs = (TextView) view
                .findViewById(R.id.tv_tbs);
        tv_cancel = (TextView) view
                .findViewById(R.id.tv_cancel);
        // Since the popup fills the screen, tapping this area closes it, standing in for a tap
        // outside.
        v_click = view.findViewById(R.id.v_click);

        view_share.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tv_share.setOnClickListener(onClickListener);
        tv_tbs.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);
        v_click.setOnClickListener(onClickListener);
        setOutsideTouchable(true);
        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

        this.setAnimationStyle(R.style.take_photo_anim);
        // Undoes show(): alpha goes back to 1 and FLAG_DIM_BEHIND is cleared; because the popup is
        // focusable, this also runs when the back key closes it.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                context.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                context.getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * Sets the host window alpha to 0.8 with FLAG_DIM_BEHIND before showing at the bottom of the
     * anchor's window with zero offsets, pairing with the reset in the dismiss listener.
     */
    public void show(View anchor) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.8f;
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
        this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }



    //点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the view id; with no listener set, each branch skips its callback and
            // the popup only closes.
            int id = v.getId();
            if (id == R.id.tv_share) {
                if (popItemClickListener != null) {
                    popItemClickListener.item1();
                }
            } else if (id == R.id.tv_tbs) {
                if (popItemClickListener != null) {
                    popItemClickListener.item2();
                }
            } else if (id == R.id.tv_cancel) {
            } else if (id == R.id.v_click) {
            }
            // Reached after every branch, so the callback runs first and any of the four views
            // closes the popup.
            dismiss();
        }
    };


    /**
     * Read at click time, so it may be set before or after show(); null turns the callbacks off.
     */
    public void setPopItemClickListener(PopItemClickListener popItemClickListener) {
        this.popItemClickListener = popItemClickListener;
    }

    /**
     * item1 is fired by the share row and item2 by the second row.
     */
    public interface PopItemClickListener{

        void item1();
        void item2();
        void item3();
    }

}
