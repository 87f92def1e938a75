/*
 * Draws the 27 entries of LETTERS in equal-height cells and turns touches into letters. Two
 * indexes share the highlight: current, set from outside through setCurrent, and touched, set
 * while a finger is down. Either one colours its letter and makes it bold. Both setCurrent and
 * onTouchEvent call invalidate, so onDraw repaints from these two fields.
 */
package com.galvenia.moduleimui.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvenia.moduleimui.R;

/**
 * The letter index at the side of an A-Z list: A to Z and "#" from top to bottom. Touching or
 * dragging over it reports the letter under the finger (once per change); setCurrent marks the
 * section the list shows at the top.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into LETTERS of the section mark, -1 for none; only setCurrent changes it.
     */
    private int current = -1;
    /**
     * Index under the finger, -1 when not touched. Comparing a new index against it keeps a drag
     * within one cell from calling the listener again.
     */
    private int touched = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    /**
     * Marks letter as the current section; a letter not in the index clears the mark.
     */
    public void setCurrent(String letter) {
        int index = indexOf(letter);
        // Skipping an unchanged index avoids a redraw while scrolling stays in one section.
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    private static int indexOf(String letter) {
        if (letter == null) {
            return -1;
        }
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equalsIgnoreCase(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        // With a height of 540 px, each of the 27 cells is 20 px. The text size is 80% of the cell
        // or of the width, whichever is smaller.
        float cell = height / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            boolean marked = i == current || i == touched;
            paint.setColor(marked ? ContextCompat.getColor(getContext(), R.color.mjt_main_colors) : Color.GRAY);
            paint.setFakeBoldText(marked);
            // Centres the glyph in cell i. Ascent is negative, so subtracting half of descent plus
            // ascent puts the baseline below the cell's middle by half the glyph height.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        if (height == 0) {
            return false;
        }
        // Fraction of the height times 27: y = 270 in a 540 px view gives 13, "N". The cast
        // truncates toward zero, so y less than one cell above the top still gives 0. Other values
        // outside 0..26 are ignored below.
        int index = (int) (event.getY() / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                invalidate();
                return true;
            // ACTION_DOWN and ACTION_MOVE land here, so the first touch already reports a letter.
            // The event is consumed even when out of range, so the drag keeps coming.
            default:
                if (index >= 0 && index < LETTERS.length && index != touched) {
                    touched = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
