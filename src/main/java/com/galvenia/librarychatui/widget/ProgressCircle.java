/*
 * Draws a circular progress indicator with its percentage. setProgress stores current and max and
 * asks for a redraw. onDraw turns those values into a clamped 0 to 100 percent through percent,
 * strokes a translucent full ring, overlays a white arc for that share starting at the top, and
 * centres the text. Stroke width and text size scale with screen density.
 */
package com.galvenia.librarychatui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress ring over a picture or video: a faint full circle with the part done drawn
 * over it, and the percentage in the middle.
 */
public class ProgressCircle extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int current;
    private int max;

    public ProgressCircle(Context context) {
        this(context, null);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    /** current of max done; a max of 0 or less shows nothing done. */
    public void setProgress(int current, int max) {
        this.current = current;
        this.max = max;
        invalidate();
    }

    private int percent() {
        if (max <= 0) {
            return 0;
        }
        // Multiplying as a long avoids int overflow for large byte counts. For example, 3 of 8
        // gives 300/8 = 37, and a current above max or below zero is clamped to 100 or 0.
        return (int) Math.max(0, Math.min(100, current * 100L / max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        // The stroke is subtracted so that the half-stroke drawn outside the oval stays inside the
        // view. A 100x60 view at density 2 has a stroke of 6, which gives size 54, left 23 and top
        // 3.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        int percent = percent();
        // An angle of -90 starts the arc at twelve o'clock, and the sweep runs clockwise; 37
        // percent sweeps 360*37/100 = 133.2 degrees.
        canvas.drawArc(oval, -90, 360 * percent / 100f, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs sit centred vertically.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
