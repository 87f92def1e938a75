/*
 * Shows a dropdown menu as a PopupWindow and reports taps on its items to one listener by
 * position. The constructor inflates one of two layouts chosen by ChannelUtil.isPCSupport and
 * wires the items. The show method dims the owning activity's window and places the popup under an
 * anchor, and the dismiss listener undoes the dimming.
 */
package com.galvenia.librarycommonui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommonui.R;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.autolayout.utils.ScreenUtils;

public class MorePopupWindow {

    private Activity context;
    private View view;
    private PopupWindow popupWindow;
    private View ll_group;
    private View ll_qrcode;
    private View ll_search;
    private OnPopItemClickListener onPopItemClickListener;

    public MorePopupWindow(Activity context) {
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        // The flag picks both the layout and the popup height (240 vs 340 scaled units), and only
        // in the flagged layout is the item reported as position 0 wired.
        if (!ChannelUtil.isPCSupport) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_title_more, null, false);
            popupWindow = new PopupWindow(view, AutoUtils.getPercentWidthSize(270), AutoUtils.getPercentHeightSizeBigger(240), true);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_title_more1, null, false);
            popupWindow = new PopupWindow(view, AutoUtils.getPercentWidthSize(270), AutoUtils.getPercentHeightSizeBigger(340), true);
        }
        if (ChannelUtil.isPCSupport) {
            ll_qrcode = view.findViewById(R.id.ll_qrcode);
            ll_qrcode.setOnClickListener(v -> {
                if (onPopItemClickListener != null) {
                    onPopItemClickListener.onPopItem(0);
                }
            });
        }
        // These two items are looked up in both layouts and report positions 1 and 2; a tap made
        // while no listener is set does nothing.
        ll_group = view.findViewById(R.id.ll_group);
        ll_search = view.findViewById(R.id.ll_search);
        ll_group.setOnClickListener(v -> {
            if (onPopItemClickListener != null) {
                onPopItemClickListener.onPopItem(1);
            }
        });
        ll_search.setOnClickListener(v -> {
            if (onPopItemClickListener != null) {
                onPopItemClickListener.onPopItem(2);
            }
        });
        // 设置好参数之后再show
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置外部可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Restores full alpha and clears the dim flag that show set, whenever the popup is
        // dismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                context.getWindow().setAttributes(layoutParams);
            }
        });
    }

    public void show(View anchor) {
        // 半透明效果
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Lowers the whole activity window to 80% alpha while the popup is open; the dismiss
        // listener sets it back to 1.0.
        lp.alpha = 0.8f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);

        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        int x = pos[0];
        int y = pos[1];
        int[] size = ScreenUtils.getScreenSize(context, false);
        // The x places the popup's 270-unit width so that its right edge sits 16 units in from the
        // screen's right edge, whatever the anchor's x; the y is the anchor's bottom edge on
        // screen. For example, a 1080 px screen with units equal to px gives x = 794.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, size[0] - AutoUtils.getPercentWidthSize(270) - AutoUtils.getPercentWidthSize(16), y + anchor.getHeight());
    }

    /**
     * 隐藏popwindow
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 控制搜索框可见
     */
    public void setAddFriendEnabled(boolean isEnabled) {
        if (ll_search != null) {
            // Shows or hides the item reported as position 2; GONE also frees its space in the
            // layout.
            ll_search.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置点击事件
     */
    public void setOnPopItemClickListener(OnPopItemClickListener onPopItemClickListener) {
        this.onPopItemClickListener = onPopItemClickListener;
    }

    public interface OnPopItemClickListener {
        void onPopItem(int position);
    }
}
