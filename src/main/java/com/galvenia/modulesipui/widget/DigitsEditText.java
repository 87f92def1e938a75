/*
 * Text field for dialed digits that switches between a large digit style and a smaller text style,
 * and rewrites accessibility events of type 16. setIsDigit sets the input type and text size, and
 * the constructors put the field in digit mode when it is created.
 */
package com.galvenia.modulesipui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.galvenia.modulesipui.R;

import java.lang.reflect.Method;

public class DigitsEditText extends EditText {
    private Boolean mIsDigit = null;
    private Method mShowSoftInputOnFocusMethod = null;

    public DigitsEditText(Context context) {
        this(context, null);
    }

    public DigitsEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setIsDigit(true,false);
    }

    public DigitsEditText(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public synchronized void setIsDigit(boolean isDigit, boolean flag) {
        // A null mIsDigit marks the first call. After that, asking for the current mode again does
        // nothing, so size and input type are set only when the mode changes.
        if ((this.mIsDigit == null) || (this.mIsDigit.booleanValue() != isDigit)) {
            this.mIsDigit = isDigit;
            if (isDigit) {
                setRawInputType(524288 | InputType.TYPE_CLASS_TEXT);
                setTextSize(0, getContext().getResources().getDimension(R.dimen.dialpad_digits_text_size));
            } else {
                setInputType(33 | 524288);
                setTextSize(2, 14.0F);
            }
        }
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        if (event.getEventType() == 16) {
            int addedCount = event.getAddedCount();
            int removedCount = event.getRemovedCount();
            int length = event.getBeforeText().length(); //变化前内容的长度
            // Any change is reduced to a single character. For example, with before-text "123", a
            // typed key is reported as one character added at index 3 and a deletion as one
            // removed at index 2. When added and removed counts are equal, nothing is sent.
            if (addedCount > removedCount) {
                event.setRemovedCount(0);
                event.setAddedCount(1);
                event.setFromIndex(length);
            } else if (removedCount > addedCount) {
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(length - 1);
            } else {
                return;
            }
            super.sendAccessibilityEventUnchecked(event);
        } else {
            // Events of type 8 are dropped, and all other types pass through.
            if (event.getEventType() != 8) {
                super.sendAccessibilityEventUnchecked(event);
            }

        }
    }
}
