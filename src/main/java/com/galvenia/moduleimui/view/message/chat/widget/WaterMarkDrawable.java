/*
 * Paints a watermark background: draw fills the bounds with bgColor, then rotates the canvas by
 * -30 degrees around the centre and writes the text in rows a fixed step apart, with every other
 * row shifted half a column. The loops start and end outside the bounds so the rotated tiles still
 * cover the corners. setAlpha and setColorFilter act only on the text paint, never on the
 * background.
 */
package com.galvenia.moduleimui.view.message.chat.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DensityUtils;

/**
 * A chat background: the bounds filled with bgColor, text tiled over it in textColor, tilted by
 * -30 degrees, in staggered rows.
 */
public class WaterMarkDrawable extends Drawable {

    private static final int ROWS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scales only the text; the background is always drawn at bgColor.
     */
    private int alpha = 255;
    private final String text;
    private final int bgColor;
    private final int textColor;

    public WaterMarkDrawable(String text, int bgColor, int textColor) {
        this.text = text == null ? "" : text;
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(bgColor);
        int width = bounds.width();
        int height = bounds.height();
        // Draws nothing beyond the background for empty text, zero width, or a height under ROWS
        // (8) pixels, where stepY would be 0.
        if (text.isEmpty() || width <= 0 || height / ROWS <= 0) {
            return;
        }
        paint.setColor(textColor);
        // Combines both alphas: a text color alpha of 128 with setAlpha(255) gives 128, and
        // setAlpha(0) hides the text.
        paint.setAlpha(Color.alpha(textColor) * alpha / 255);
        paint.setTextSize(DensityUtils.sp2px(LibraryCommonManager.appContext, 14));
        float textWidth = paint.measureText(text);
        // Columns are at least twice the text width apart and at least half the width: a 1080 px
        // width with 200 px text gives 540.
        float stepX = Math.max(textWidth * 2, width / 2f);
        int stepY = height / ROWS;
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.rotate(-30, width / 2f, height / 2f);
        // the rotated tiles cover a larger square, so rows and columns start outside the bounds
        int row = 0;
        for (int y = -height / 2; y <= height * 3 / 2; y += stepY, row++) {
            // Odd rows start half a step further left, which staggers the rows.
            float x = -width / 2f - (row % 2) * stepX / 2;
            for (; x < width * 3 / 2f; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
