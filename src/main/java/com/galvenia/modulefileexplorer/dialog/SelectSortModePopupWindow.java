/*
 * Full-screen popup, shown from the bottom, that lets the user sort by name or by time. show dims
 * the host window to alpha 0.8 and adds the dim flag. The dismiss listener undoes both, so every
 * way of closing the popup restores the window: a choice, cancel, or a tap on the blank area. The
 * chosen option reaches the caller as an index through OnItemClickListener.
 */
package com.galvenia.modulefileexplorer.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvenia.modulefileexplorer.R;

public class SelectSortModePopupWindow extends PopupWindow {

    private TextView tv_sortmode_name,tv_sortmode_time,tv_cancel;
    /**
     * Blank area around the options; a tap on it closes the popup just like cancel.
     */
    private View v_click;
    private Activity context;
    private OnItemClickListener onItemClickListener;


    public SelectSortModePopupWindow(Activity activity, OnItemClickListener onItemClickListener){
        this.context = activity;
        this.onItemClickListener = onItemClickListener;
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_sortmode_selector, null);

        tv_sortmode_name = (TextView) mView.findViewById(R.id.tv_sortmode_name);
        tv_sortmode_time = (TextView) mView.findViewById(R.id.tv_sortmode_time);
        tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        v_click = mView.findViewById(R.id.v_click);
        tv_sortmode_name.setOnClickListener(onClickListener);
        tv_sortmode_time.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);
        v_click.setOnClickListener(onClickListener);

        // Outside touches and focus let the popup close without a choice, and the dismiss listener
        // still restores the window.
        this.setOutsideTouchable(true);
        this.setContentView(mView);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.take_photo_anim);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Reverses show: alpha goes back to 1.0 and the dim flag is cleared, whatever
                // closed the popup.
                WindowManager.LayoutParams lp = context.getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                context.getWindow().setAttributes(lp);
            }
        });
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Index 0 is name and 1 is time; cancel and the blank area match neither branch, so
            // they send no callback.
            int id = v.getId();
            if (id == R.id.tv_sortmode_name) {
                onItemClickListener.onItemClick(0);
            } else if (id == R.id.tv_sortmode_time) {
                onItemClickListener.onItemClick(1);
            }
            // 取消和点击空白处只关闭弹窗
            dismiss();
        }
    };

    /**
     * 显示popupWindow
     *
     *
     */
    public void show(View v) {
        // 设置透明
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // The alpha applies to the whole host window behind the popup until onDismiss sets it back
        // to 1.0.
        lp.alpha = 0.8f;
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
        // 显示在窗口底部
        this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 点击事件回调
     */
    public interface OnItemClickListener {
        /**
         * Only 0 and 1 are ever passed here.
         */
        void onItemClick(int position);
    }
}
