package com.galvenia.librarycommon.utils;

import android.graphics.BitmapFactory;

import java.io.InputStream;

public class CommonUtils {

    /**
     * A long image has its longer side at least 3 times its shorter side, as in the chat list
     * (300x1000 is long, 300x800 is not). Unreadable or null data is not a long image.
     */
    public static boolean isLongImg(InputStream is) {
        if (is == null) {
            return false;
        }
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeStream(is, null, options);
        return isLong(options);
    }

    public static boolean isLongImg(byte[] data) {
        if (data == null) {
            return false;
        }
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return isLong(options);
    }

    public static boolean isLongImg(String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeFile(path, options);
        return isLong(options);
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    private static boolean isLong(BitmapFactory.Options options) {
        float width = options.outWidth;
        float height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return false;
        }
        return width >= height ? width / height >= 3 : height / width >= 3;
    }
}
