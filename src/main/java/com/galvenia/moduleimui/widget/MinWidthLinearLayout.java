/*
 * When there are exactly two children, makes sure the second keeps at least a fifth of the width
 * the parent offers. onMeasure stores that width and the minimum in fields that onLayout reads, so
 * layout relies on a measure pass having run first. With any other child count, or when the first
 * child already leaves enough room, the normal LinearLayout measure and layout stand.
 */
package com.galvenia.moduleimui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MinWidthLinearLayout extends LinearLayout {
    private int mTotalWidth;

    private int mEditTextMinWidth;

    public MinWidthLinearLayout(Context context) {
        super(context);
    }

    public MinWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTotalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The minimum is 20% of the offered width, truncated: a width of 1000 gives 200.
        mEditTextMinWidth = (int) (mTotalWidth * 0.2);
        //首个子view视图强制分配EditText需要的空间区域



        int childCount = getChildCount();
        if (childCount == 2){
            View child0 = getChildAt(0);
            View child1 = getChildAt(1);
            int child0Width = child0.getMeasuredWidth();


            // With 1000 px offered and a first child measured at 850, only 150 would remain, so
            // the first child is remeasured to 800 and the second to exactly 200.
            if (mTotalWidth - child0Width < mEditTextMinWidth){
                child0.measure(MeasureSpec.makeMeasureSpec(mTotalWidth - mEditTextMinWidth, MeasureSpec.EXACTLY), 0);
                child1.measure(MeasureSpec.makeMeasureSpec(mEditTextMinWidth, MeasureSpec.EXACTLY), 0);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount == 2){
            View child0 = getChildAt(0);
            View child1 = getChildAt(1);

            int child0Width = child0.getMeasuredWidth();


            if (mTotalWidth - child0Width < mEditTextMinWidth){
                //第一个子view至少留下需要EditText的最小空间
                child0.layout(l, t, l + mTotalWidth - mEditTextMinWidth, b);
                // The second child is pinned to the right edge with the reserved width.
                child1.layout(r - mEditTextMinWidth, t, r, b);
            }else {
                super.onLayout(changed, l, t, r, b);
            }

        }else {
            super.onLayout(changed, l, t, r, b);
        }




    }
}
