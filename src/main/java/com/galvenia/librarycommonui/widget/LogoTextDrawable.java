/*
 * Draws a faint, tilted, repeating text watermark across its bounds. The constructor stores the
 * text, and each draw pass paints it in staggered rows, rotated -22 degrees, using a fixed color,
 * alpha and 14sp size.
 */
package com.galvenia.librarycommonui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DensityUtils;

public class LogoTextDrawable extends Drawable {

    private Paint paint = new Paint();
    private String logo_text;
    /**
     * Number of row steps down the height, so the row spacing is height / 6.
     */
    private static final int VERTICAL_NUMBER = 6;

    public LogoTextDrawable(String logo_text) {
        super();
        this.logo_text = logo_text;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Only right and bottom are read, so the drawing treats the bounds as starting at the
        // origin.
        int screenWidth = getBounds().right;
        int screenHeigth = getBounds().bottom;
        // Bounds too small for a non-zero step would never leave the tiling loops
        if (screenHeigth / VERTICAL_NUMBER <= 0 || screenWidth / 2 <= 0) {
            return;
        }

        paint.setColor(Color.parseColor("#d2d1d1"));
        paint.setAntiAlias(true);//设置抗锯齿
        paint.setAlpha(80);
        paint.setTextSize(DensityUtils.sp2px(LibraryCommonManager.appContext, 14));//设置字体大小

        canvas.save();
        canvas.rotate(-22);//设置倾斜度
        float txtLenght = paint.measureText(logo_text);//计算一个String的长度
        // Rows sit at multiples of height/6, up to and including the height. For example, bounds
        // of 1080x1920 give six rows at y = 320, 640 ... 1920. Each row is tiled at x = -L*i, -L*i
        // + 540, ... while x < 1080, where L is the measured text width and i is the row number.
        int startY = screenHeigth / VERTICAL_NUMBER;
        int nowY = startY;
        int i = 0;
        while (nowY <= screenHeigth) {
            i++;
            float startX = -(txtLenght * i);
            while (startX < screenWidth) {
                canvas.drawText(logo_text, startX, nowY, paint);
                startX = startX + screenWidth / 2;
            }
            nowY = nowY + startY;
        }
        canvas.restore();//背景文字重复平铺
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
