/*
 * Shows short or long toasts from text or a string resource using the library's application
 * context. The eight public entry points differ only in duration and argument kind; all funnel
 * into the two show overloads, which wrap Toast.makeText in a Runnable and hand it to runOnMain.
 */
package com.galvenia.librarycommon.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.galvenia.librarycommon.LibraryCommonManager;

/**
 * Toasts on the application context. Every variant may be called from any thread: a call off the
 * main thread is posted to the main looper, a call on it shows at once.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread
     * whichever thread called.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showShortToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(@StringRes int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(@StringRes int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    public static void showShortToastSafe(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToastSafe(@StringRes int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showLongToastSafe(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLongToastSafe(@StringRes int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    private static void show(@StringRes final int resId, final int duration) {
        runOnMain(() -> Toast.makeText(LibraryCommonManager.appContext, resId, duration).show());
    }

    private static void show(final CharSequence text, final int duration) {
        runOnMain(() -> Toast.makeText(LibraryCommonManager.appContext, text, duration).show());
    }

    private static void runOnMain(Runnable runnable) {
        // Toast needs a Looper on the thread that creates it, so a call from a plain worker thread
        // is posted instead of run in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
