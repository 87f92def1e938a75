/*
 * Draws a horizontal slider of POINT_COUNT evenly spaced ticks with a filled thumb on the current
 * level, and turns touches into a level. Drawing and touch handling share the same layout helpers
 * (startX, step, thumbRadius), so the thumb and the hit positions line up. setCurrentProgress
 * moves the thumb silently. A touch that lands on a different tick updates currentProgress and
 * reports it to OnPointResultListener.
 */
package com.galvenia.mjt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider over the five text size levels (0 to 4): a line with a tick per level and a round thumb
 * on the current one. Touching or dragging moves the thumb to the nearest tick and reports that
 * level each time it changes.
 */
public class SetTextSizeView extends View {

    private static final int POINT_COUNT = 5;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int currentProgress = 0;
    private OnPointResultListener onPointResultListener;

    public SetTextSizeView(Context context) {
        this(context, null);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#8A8F98"));
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.parseColor("#2A6FDB"));
    }

    public void setOnPointResultListener(OnPointResultListener onPointResultListener) {
        this.onPointResultListener = onPointResultListener;
    }

    /**
     * Moves the thumb without telling the listener; levels outside 0..4 are clamped.
     */
    public void setCurrentProgress(int progress) {
        // E.g. 7 becomes 4 and -1 becomes 0, so onDraw never places the thumb off the line.
        currentProgress = Math.max(0, Math.min(POINT_COUNT - 1, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An exact height is used as given; otherwise the height is 56dp (168px at density 3). The
        // width is always the size the parent passes.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (56 * density);
        setMeasuredDimension(width, height);
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float startX() {
        return getPaddingLeft() + thumbRadius();
    }

    private float step() {
        // The distance between the first and last tick centres is the padded width less one thumb
        // radius at each end, so the thumb fits at both ends. E.g. width 400, no padding and
        // radius 30 give 340 / 4 = 85 per step.
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius();
        return usable / (POINT_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float startX = startX();
        float step = step();
        canvas.drawLine(startX, centerY, startX + step * (POINT_COUNT - 1), centerY, linePaint);
        float tick = 6 * density;
        for (int i = 0; i < POINT_COUNT; i++) {
            float x = startX + step * i;
            canvas.drawLine(x, centerY - tick, x, centerY + tick, linePaint);
        }
        canvas.drawCircle(startX + step * currentProgress, centerY, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float step = step();
                // Rounds to the nearest tick: with startX 30 and step 85, x = 160 gives 130 / 85 =
                // 1.53, so level 2. A step of zero or less, as before layout or in a very narrow
                // view, maps to level 0 and avoids dividing by it.
                int position = step <= 0 ? 0 : Math.round((event.getX() - startX()) / step);
                position = Math.max(0, Math.min(POINT_COUNT - 1, position));
                // Only a change is reported, so dragging within one tick's range does not call the
                // listener again and again.
                if (position != currentProgress) {
                    currentProgress = position;
                    invalidate();
                    if (onPointResultListener != null) {
                        onPointResultListener.onPointResult(position);
                    }
                }
                // Consuming DOWN keeps the MOVE and UP events of the same gesture coming to this
                // view.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnPointResultListener {
        void onPointResult(int position);
    }
}
