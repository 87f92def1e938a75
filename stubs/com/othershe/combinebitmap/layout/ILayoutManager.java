// Stand-in for the CombineBitmap library (com.othershe.combinebitmap), not served from Maven
// Central: arranges several bitmaps on one square canvas.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;

public interface ILayoutManager {
    /**
     * Draws the bitmaps onto a new size x size bitmap, separated by gap pixels of gapColor.
     */
    Bitmap combineBitmap(int size, int gap, int gapColor, Bitmap[] bitmaps);
}
