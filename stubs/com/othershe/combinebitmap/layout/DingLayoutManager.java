// Stand-in for the CombineBitmap library (com.othershe.combinebitmap), not served from Maven
// Central: DingTalk-style group avatar of up to 4 images (1 full; 2 side by side; 3 = one left
// half and two right quarters; 4 = 2x2 grid). Each image is center-cropped into its cell.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class DingLayoutManager implements ILayoutManager {

    @Override
    public Bitmap combineBitmap(int size, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(gapColor);
        int count = bitmaps == null ? 0 : Math.min(bitmaps.length, 4);
        float half = (size - gap) / 2f;
        float second = half + gap;
        RectF[] cells;
        switch (count) {
            case 0:
                return result;
            case 1:
                cells = new RectF[]{new RectF(0, 0, size, size)};
                break;
            case 2:
                cells = new RectF[]{new RectF(0, 0, half, size), new RectF(second, 0, size, size)};
                break;
            case 3:
                cells = new RectF[]{new RectF(0, 0, half, size),
                        new RectF(second, 0, size, half), new RectF(second, second, size, size)};
                break;
            default:
                cells = new RectF[]{new RectF(0, 0, half, half), new RectF(second, 0, size, half),
                        new RectF(0, second, half, size), new RectF(second, second, size, size)};
                break;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            Bitmap b = bitmaps[i];
            if (b == null || b.isRecycled()) {
                continue;
            }
            canvas.drawBitmap(b, centerCrop(b, cells[i]), cells[i], paint);
        }
        return result;
    }

    /** Source rectangle of b with the same aspect ratio as dst, centered. */
    private static Rect centerCrop(Bitmap b, RectF dst) {
        int bw = b.getWidth();
        int bh = b.getHeight();
        float dstRatio = dst.width() / Math.max(1f, dst.height());
        if (bw / (float) bh > dstRatio) {
            int w = Math.round(bh * dstRatio);
            int left = (bw - w) / 2;
            return new Rect(left, 0, left + w, bh);
        } else {
            int h = Math.round(bw / dstRatio);
            int top = (bh - h) / 2;
            return new Rect(0, top, bw, top + h);
        }
    }
}
