/*
 * Builds placeholder avatar bitmaps: a solid-colored rectangle with the last few characters of a
 * string centered in it, and a 2x2 collage of four bitmaps. One shared instance holds the size,
 * colors, font size and character count. The chained setters change these for every later caller,
 * and both bitmap builders read them at call time. The Drawable methods wrap the same bitmaps in a
 * BitmapDrawable.
 */
package com.galvenia.librarycommonui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class MakeRandomPhoto {
    private final int DEFAULT_FONT_SIZE = 20;
    private final int DEFAULT_FONT_COLOR = Color.WHITE;
    private final int DEFAULT_WIDTH = 60;
    private final int DEFAULT_HEIGHT = 60;
    private final int DEFAULT_SHOW_NUM = 2;
    private final int DEFAULT_COLOR = Color.BLUE;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private int color = DEFAULT_COLOR;
    public static volatile MakeRandomPhoto instance = null;
    private int fontSize = DEFAULT_FONT_SIZE;
    private int fontColor = DEFAULT_FONT_COLOR;
    private int showNum = DEFAULT_SHOW_NUM;

    private Paint mPaint;
    private Paint.FontMetrics fm;

    /**
     * Lazily creates the shared instance with double-checked locking; the volatile field keeps
     * another thread from seeing a half-built object.
     */
    public static MakeRandomPhoto getInstance() {
        if (instance == null) {
            synchronized (MakeRandomPhoto.class) {
                if (instance == null) {
                    instance = new MakeRandomPhoto();
                }
            }
        }
        return instance;
    }

    /**
     * 设置图片宽度
     *
     * @param width
     * @return
     */
    public MakeRandomPhoto setWidth(int width) {
        // Zero is read as "use the default", here 60 px. The same rule holds in every setter, so a
        // color of 0 (fully transparent) falls back to the default color instead of being stored.
        if (width == 0) {
            this.width = DEFAULT_WIDTH;
        } else {
            this.width = width;
        }
        return this;
    }

    /**
     * 设置背景颜色
     *
     * @param color
     * @return
     */
    public MakeRandomPhoto setBackGroundColor(int color) {
        if (color == 0) {
            this.color = DEFAULT_COLOR;
        } else {
            this.color = color;
        }
        return this;
    }

    /**
     * 设置图片高度
     *
     * @param height
     * @return
     */
    public MakeRandomPhoto setHeight(int height) {
        if (height == 0) {
            this.height = DEFAULT_HEIGHT;
        } else {
            this.height = height;
        }
        return this;
    }

    /**
     * 设置字体颜色
     *
     * @param fontColor
     * @return
     */
    public MakeRandomPhoto setTxtColor(int fontColor) {
        if (fontColor == 0) {
            this.fontColor = DEFAULT_FONT_COLOR;
        } else {
            this.fontColor = fontColor;
        }
        return this;
    }

    /**
     * 设置字体大小
     *
     * @param fontSize
     * @return
     */
    public MakeRandomPhoto setTxtSize(int fontSize) {

        if (fontSize == 0) {
            this.fontSize = DEFAULT_FONT_SIZE;
        } else {
            this.fontSize = fontSize;
        }
        return this;
    }

    public MakeRandomPhoto setShowNum(int showNum) {
        if (showNum == 0) {
            this.showNum = DEFAULT_SHOW_NUM;
        } else {
            this.showNum = showNum;
        }
        return this;
    }

    /**
     * 生成头像
     *
     * @param src
     */
    public Bitmap makeRandomPhotoBp(String src) {
        // Null or empty input becomes four spaces, so the avatar shows only the background color;
        // with the default count of 2 it is then cut to two spaces.
        if (src == null || "".equals(src)) {
            src = "    ";
        }

        // Keeps the last showNum characters: "abcde" with showNum 2 becomes "de", while shorter
        // strings stay whole.
        if (src.length() > showNum) {
            src = src.substring(src.length() - showNum);
        }

        Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bp);
        mPaint = new Paint();
        mPaint.setColor(fontColor);
        mPaint.setTextSize(fontSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        fm = mPaint.getFontMetrics();
        canvas.drawColor(color);
        // The x is the center because the paint aligns text to the center. The y baseline centers
        // the ascent-to-descent box: with ascent -18, descent 5 and height 60 it is 30 - 5 + 11.5
        // = 36.5, which places the box from 18.5 to 41.5 around the middle.
        canvas.drawText(src, width / 2, height / 2 - fm.descent + (fm.descent - fm.ascent) / 2, mPaint);
        canvas.save();
        canvas.restore();
        return bp;
    }

    public Drawable makeRandomPhotoDrawable(String str) {
        Bitmap bitmap = makeRandomPhotoBp(str);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        return bd;
    }

    /**
     * 生成组合图片
     *
     * @param bm1
     * @param bm2
     * @param bm3
     * @param bm4
     * @return
     */
    public Bitmap makeGroupPhotoBp(Bitmap bm1, Bitmap bm2, Bitmap bm3, Bitmap bm4) {

        // The collage is two cells by two at the current width and height. Each source is drawn
        // unscaled at its cell corner, so sources built with the same settings fill their cells
        // exactly.
        Bitmap newb = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(newb);
        Paint p = new Paint();
        cv.drawBitmap(bm1, 0, 0, p);
        cv.drawBitmap(bm2, width, 0, p);
        cv.drawBitmap(bm3, 0, height, p);
        cv.drawBitmap(bm4, width, height, p);

        cv.save();
        cv.restore();
        return newb;
    }

    public Drawable makeGroupPhotoDrawable(Bitmap bm1, Bitmap bm2, Bitmap bm3, Bitmap bm4) {
        Bitmap bitmap = makeGroupPhotoBp(bm1, bm2, bm3, bm4);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        return bd;
    }
}
