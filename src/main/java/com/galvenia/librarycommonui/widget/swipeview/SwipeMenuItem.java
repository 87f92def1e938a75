/*
 * Holds one button's settings. MenuRow reads them when it builds a row's buttons, and reads width
 * again each time it sums the menu width.
 */
package com.galvenia.librarycommonui.widget.swipeview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: background, width in pixels, title, title size in sp and title colour.
 */
public class SwipeMenuItem {

    /**
     * Values are not checked, and unset ones stay null or 0. A width of 0 gives a zero-wide
     * button, and a titleSize of 0 or below keeps the TextView's default size.
     */
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }
}
