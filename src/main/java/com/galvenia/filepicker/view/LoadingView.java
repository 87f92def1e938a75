package com.galvenia.filepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading page of a picker tab: a spinner while the files are read (State.ing), nothing once they
 * are there (State.done).
 */
public class LoadingView extends FrameLayout {

    public enum State {
        ing, done
    }

    private final ProgressBar progressBar;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void notifyDataChanged(State state) {
        progressBar.setVisibility(state == State.ing ? View.VISIBLE : View.GONE);
    }
}
