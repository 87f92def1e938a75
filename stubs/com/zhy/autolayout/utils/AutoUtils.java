// Stand-in for the AutoLayout library (com.zhy.autolayout), not served from Maven Central:
// no scaling is done; sizes are returned unchanged and auto(View) leaves the view as it is.
package com.zhy.autolayout.utils;

import android.view.View;

public final class AutoUtils {

    private AutoUtils() {
    }

    public static void auto(View view) {
        // no scaling in the stand-in
    }

    public static int getPercentWidthSize(int val) {
        return val;
    }

    public static int getPercentHeightSize(int val) {
        return val;
    }

    public static int getPercentWidthSizeBigger(int val) {
        return val;
    }

    public static int getPercentHeightSizeBigger(int val) {
        return val;
    }
}
