/*
 * A TextView whose height is measured under the same constraint as its width.
 */
package com.galvenia.librarycommonui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {
    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both axes. With an exact width, the height becomes that
        // same size, giving a square; under other modes the height is limited by the width's
        // bound.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
