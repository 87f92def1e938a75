package com.galvenia.librarycommon.utils;

import android.view.View;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * 防止双击: the first click reaches the listener, further clicks on the same view within
 * 1 second are dropped.
 */
public class DoubleClickHelper {
    private static final long INTERVAL_MS = 1000;

    /**
     * Replaces any click listener already set on the view.
     */
    public static void click(View view, final View.OnClickListener listener) {
        Observable.create(new ClickObservable(view))
                .throttleFirst(INTERVAL_MS, TimeUnit.MILLISECONDS)
                .subscribe(listener::onClick);
    }
}
