/*
 * Builds short display labels from user names and turns them into avatar drawables by setting up
 * the shared MakeRandomPhoto instance with scaled sizes, white text and the app's main colour.
 */
package com.galvenia.librarycommonui.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.widget.MakeRandomPhoto;
import com.zhy.autolayout.utils.AutoUtils;

public class UserUtil {
    public static String getShortName(String name) {
        return getShortName(name, 2);
    }

    public static String getShortName(String name, int showNum) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        } else {
            String character;
            // Names longer than one character that are neither all letters nor all digits keep
            // their last showNum characters, so "a1b2" gives "b2". Pure-letter or pure-digit
            // names, and single characters, give their first character in upper case, so "alice"
            // gives "A".
            if (!name.matches("[a-zA-Z]+") && !name.matches("[0-9]+") && name.length() > 1) {
                int len = name.length();
                character = name.substring(len - showNum, len);
            } else {
                character = name.substring(0, 1).toUpperCase();
            }
            return character;
        }
    }

    public static Drawable getUserHeadPhoto(String text) {
        return getUserHeadPhoto(text, 80, 80, 28);
    }

    /**
     * Width, height and text size go through AutoUtils before use, so the default 80, 80 and 28
     * are design sizes, not pixels. The singleton is set up again on every call, and only the last
     * settings are used when the drawable is made.
     */
    public static Drawable getUserHeadPhoto(String text, int width, int height, int textSize) {
        MakeRandomPhoto randomPhotoDrawable = MakeRandomPhoto.getInstance()
                .setWidth(AutoUtils.getPercentWidthSize(width))
                .setHeight(AutoUtils.getPercentHeightSize(height))
                .setTxtSize(AutoUtils.getPercentHeightSizeBigger(textSize))
                .setTxtColor(Color.WHITE)
                .setBackGroundColor(LibraryCommonManager.appContext.getResources().getColor(R.color.mjt_main_colors))
                .setShowNum(2);
        return randomPhotoDrawable.makeRandomPhotoDrawable(text);
    }
}
