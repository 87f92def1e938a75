package com.galvenia.librarychatui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The long-press menu of a chat row: a dark horizontal strip of items shown where the finger was.
 * The listener decides whether it opens at all (showPopupList) and gets the chosen item.
 */
public class PopupList {

    /** Asked before the menu opens, and told which item was chosen. */
    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, String itemString);
    }

    private final Context context;
    private PopupWindow popupWindow;

    public PopupList(Context context) {
        this.context = context;
    }

    /**
     * Opens the menu with items over anchor, centred on the screen point (rawX, rawY); nothing
     * opens when items is empty or the listener says no.
     */
    public void showPopupListWindow(View anchor, float rawX, float rawY, List<String> items, PopupListListener listener) {
        if (items == null || items.isEmpty() || (listener != null && !listener.showPopupList(anchor, anchor, 0))) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setBackgroundColor(Color.parseColor("#CC222222"));
        int padH = (int) (12 * density);
        int padV = (int) (8 * density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final String item = items.get(i);
            TextView tv = new TextView(context);
            tv.setText(item);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(padH, padV, padH, padV);
            tv.setOnClickListener(v -> {
                hidePopupListWindow();
                if (listener != null) {
                    listener.onPopupListClick(anchor, position, item);
                }
            });
            strip.addView(tv);
        }
        strip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(strip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        int x = (int) rawX - strip.getMeasuredWidth() / 2;
        int y = (int) rawY - strip.getMeasuredHeight() - (int) (8 * density);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, Math.max(0, x), Math.max(0, y));
    }

    private void hidePopupListWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
