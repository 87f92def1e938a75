/*
 * All drawing and clipping go through one Matrix from bitmap pixels to view coordinates.
 * onSizeChanged places the square window and fitToFrame starts the picture covering it. Each drag
 * or pinch is posted onto the matrix and then corrected by keepCovering. onDraw draws the bitmap
 * through the matrix and shades what lies outside the window, and clip() maps the window back
 * through the inverse matrix into bitmap pixels.
 */
package com.galvenia.modulegallery.clipphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture under a square clip window. The picture can be dragged and pinched, but always
 * covers the window; clip() cuts out what the window shows.
 */
public class ClipImageView extends View {

    /**
     * Side of the clip window as a part of the view's shorter side.
     */
    private static final float FRAME_RATIO = 0.8f;

    private Bitmap bitmap;
    /**
     * Changes are post-concatenated, so each drag, pinch or correction acts in view coordinates on
     * top of what came before.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Stays empty until the first onSizeChanged; fitToFrame and clip() check for that.
     */
    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Last touch point, used to turn each move into a drag distance.
     */
    private float lastX, lastY;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, converted to screen pixels.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so pinches compound. Scaling
                // about the focus point keeps the spot under the fingers in place.
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepCovering();
                invalidate();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitToFrame();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * FRAME_RATIO;
        // For a 1000 x 1600 view the side is 800 and the window is (100, 400, 900, 1200).
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // A bitmap set before layout was not fitted, because the frame was still empty; this call
        // fits it.
        fitToFrame();
    }

    /**
     * Scales the picture so its shorter side fills the window, centred on it.
     */
    private void fitToFrame() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The larger ratio makes both sides reach the window. A 400 x 200 picture in an 800 window
        // gets max(2, 4) = 4, so it is 1600 x 800. The translation puts it at x -300..1300 and y
        // 400..1200.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
    }

    /**
     * Undoes a zoom-out or a drag that would uncover part of the window.
     */
    private void keepCovering() {
        RectF image = imageRect();
        // A value above 1 means the picture has become smaller than the window in at least one
        // direction. Scaling about the window centre grows it back; a 600-wide picture in an 800
        // window is scaled by 1.33.
        float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
        if (scale > 1f) {
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image = imageRect();
        }
        float dx = 0, dy = 0;
        // Once the picture is at least as large as the window, at most one side per axis can leave
        // a gap. Shifting by that gap closes it without opening the other side.
        if (image.left > frame.left) {
            dx = frame.left - image.left;
        } else if (image.right < frame.right) {
            dx = frame.right - image.right;
        }
        if (image.top > frame.top) {
            dy = frame.top - image.top;
        } else if (image.bottom < frame.bottom) {
            dy = frame.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private RectF imageRect() {
        // Callers reach this only with a bitmap set; it would fail on a null bitmap.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Returning false on the first touch means the rest of that gesture is not delivered
            // here.
            return false;
        }
        // The detector gets every event first so it can track pointers and set isInProgress before
        // the drag check.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A one-finger move drags; during a pinch the detector moves the picture.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovering();
                    invalidate();
                }
                lastX = event.getX();
                // The last point is updated during a pinch too, so a drag that follows does not
                // jump.
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        // Four strips around the window darken everything except the window. The border is drawn
        // last, on top of them.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, borderPaint);
    }

    /**
     * The part of the picture inside the window, at the picture's own resolution. Before the view
     * is laid out, that is the centred square of the picture's shorter side. Null without a
     * picture.
     */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        RectF source;
        if (frame.isEmpty()) {
            // The matrix does not yet relate to a window, so the centred square is taken directly.
            // For 400 x 200 that is (100, 0, 300, 200).
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            source = new RectF((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                    (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
        } else {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            source = new RectF(frame);
            // With the scale-4 example, the window (100, 400, 900, 1200) maps to bitmap pixels
            // (100, 0, 300, 200).
            inverse.mapRect(source);
        }
        // Rounding can push the square a pixel past the bitmap. The side is capped at the shorter
        // side, and left and top are clamped so createBitmap stays inside the bitmap.
        int side = Math.min(Math.round(source.width()), Math.min(bitmap.getWidth(), bitmap.getHeight()));
        int left = Math.max(0, Math.min(Math.round(source.left), bitmap.getWidth() - side));
        int top = Math.max(0, Math.min(Math.round(source.top), bitmap.getHeight() - side));
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }
}
