package com.galvenia.moduleapplock.widget;

import java.util.List;

/**
 * Listener set on a LockPatternView: each new attempt starts in the neutral colours (the red of a
 * rejected pattern goes), and every finished pattern is passed on to the screen's onPatternListener.
 */
public class LockPatternViewPattern implements LockPatternView.OnPatternListener {

    public interface onPatternListener {
        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }

    private final LockPatternView lockPatternView;
    private onPatternListener patternListener;

    public LockPatternViewPattern(LockPatternView lockPatternView) {
        this.lockPatternView = lockPatternView;
    }

    public void setPatternListener(onPatternListener patternListener) {
        this.patternListener = patternListener;
    }

    @Override
    public void onPatternStart() {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }
}
