/*
 * Image span that loads its drawable from a resource id and draws it at two thirds of its
 * intrinsic size.
 */
package com.galvenia.moduleimui.view.message.chat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.galvenia.librarycommon.logs.LogFinalUtils;

public class MyImageSpan extends DynamicDrawableSpan {

    private Context mContext;
    private int mResourceId;
    private Drawable mDrawable;
 
    public MyImageSpan(Context context, int mResourceId) {
        mContext = context;
        this.mResourceId = mResourceId;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = null;
        // The labelled block lets the non-null mDrawable branch skip loading and scaling by
        // breaking out.
        don:{
            if (mDrawable != null) {
                drawable = mDrawable;
                break don;
            }
            try {
                drawable = mContext.getResources().getDrawable(mResourceId);
                // Dividing by 1.5 scales to two thirds, with truncation: a 48x48 drawable gets
                // bounds 0,0,32,32.
                int IntrinsicWidth = (int) (drawable.getIntrinsicWidth() / 1.5);
                int IntrinsicHeight = (int) (drawable.getIntrinsicHeight() / 1.5);
                drawable.setBounds(0, 0, IntrinsicWidth, IntrinsicHeight);
            } catch (Exception e) {
                // If loading or sizing fails, the error is logged and whatever drawable was
                // obtained, possibly null, is returned.
                LogFinalUtils.logForException(e);
            }

        }
        return drawable;
    }
 
}
