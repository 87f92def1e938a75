/*
 * Horizontal scroll view whose width follows its content but is held to four fifths of the screen
 * width whenever the parent offers an at-most size larger than that.
 */
package com.galvenia.moduleimui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;

/**
 * desc：根据文字内容不同宽度不同的水平滚动
 *
 */

public class WidthVariableScrollView extends HorizontalScrollView {
    /**
     * Must be an Activity, since onMeasure casts it to read the display width.
     */
    private Context context;
    private int maxWidth;

    public WidthVariableScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public WidthVariableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WidthVariableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Recomputed on every measure pass; for a 1080 px wide screen the cap is 1080 * 4 / 5 =
        // 864.
        maxWidth = displayMetrics.widthPixels * 4 / 5;

        // mode 有三个值：MeasureSpec.UNSPECIFIED 不强制约束  MeasureSpec.EXACTLY 精确值  MeasureSpec.AT_MOST 至多
        if (widthSpecMode == MeasureSpec.AT_MOST && widthSize > maxWidth) {
            widthSize = maxWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthSpecMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
