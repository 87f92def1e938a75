/*
 * A PhotoView that lets a caller paint over the image through an optional listener, which is
 * called after PhotoView finishes its own drawing.
 */
package com.galvenia.modulegallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;

public class PrePhotoView extends PhotoView {
    private DrawWaterMarkListener listener;
    public PrePhotoView(Context context) {
        super(context);
    }

    public PrePhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PrePhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Calling super first means the watermark is painted on top of the image, not under it.
        super.onDraw(canvas);
        if (listener!=null){
            listener.drawWaterMark(canvas);
        }
    }

    /**
     * Passing null turns the overlay off; this method does not redraw, so the change appears on
     * the next draw.
     */
    public void setDrawWaterMarkListener(DrawWaterMarkListener listener){
        this.listener = listener;
    }

    public interface DrawWaterMarkListener{
        void drawWaterMark(Canvas canvas);
    }
}
