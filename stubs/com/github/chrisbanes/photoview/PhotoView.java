// Stand-in for the PhotoView library (com.github.chrisbanes.photoview), not served from Maven
// Central: an ImageView (fit-center) that reports single taps to an OnPhotoTapListener. The
// original's pinch/double-tap zooming is not reproduced.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnPhotoTapListener onPhotoTapListener;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        if (attr == null || attr.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.FIT_CENTER);
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTapListener == null) {
                    return performClick();
                }
                RectF rect = getDisplayRect();
                float x = e.getX();
                float y = e.getY();
                if (rect != null && rect.width() > 0 && rect.height() > 0) {
                    x = (x - rect.left) / rect.width();
                    y = (y - rect.top) / rect.height();
                } else if (getWidth() > 0 && getHeight() > 0) {
                    x = x / getWidth();
                    y = y / getHeight();
                }
                // Taps outside the drawn image also reach onPhotoTap here, with x or y outside
                // 0..1. PhotoView itself passes only taps inside the displayed image to this
                // listener.
                onPhotoTapListener.onPhotoTap(PhotoView.this, x, y);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    /** Where the drawable is drawn inside the view, in view coordinates; null without drawable. */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }
}
