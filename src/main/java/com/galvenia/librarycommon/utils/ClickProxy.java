package com.galvenia.librarycommon.utils;

import android.view.View;

/**
 * 防止控件被快速点击: passes a click on only when 1000 ms have passed since the last handled one.
 */
public class ClickProxy implements View.OnClickListener {
    private static final long INTERVAL = 1000;

    private final View.OnClickListener origin;
    private long lastClick = 0;

    public ClickProxy(View.OnClickListener origin) {
        this.origin = origin;
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClick >= INTERVAL) {
            origin.onClick(v);
            lastClick = System.currentTimeMillis();
        }
    }
}
