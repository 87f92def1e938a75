/*
 * Resets a translucent or floating activity's fixed orientation through reflection so the API 26
 * check passes. hookOrientation returns untouched on any other API level or theme.
 */
package com.galvenia.librarycommonui.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.galvenia.librarycommon.logs.Applog;

import java.lang.reflect.Field;

/**
 * Android 8.0 throws "Only fullscreen opaque activities can request orientation" when a translucent
 * or floating activity has a fixed orientation. Call before super.onCreate.
 */
public class ActivityHook {

    public static void hookOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            // mActivityInfo is a hidden field of Activity; if it is absent the exception is only
            // logged and the orientation stays.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            Applog.systemOut("hookOrientation failed: " + e);
        }
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        // A missing attribute counts as false; recycle frees the TypedArray.
        TypedArray a = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean result = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return result;
    }
}
