/*
 * Builds its children in code: a sideways-scrolling row of avatars, followed by an edit text that
 * takes the remaining width. Each avatar view carries its user id as its tag, which is how removal
 * finds and reports it. Taps on an avatar and delete presses in an empty field both go through
 * removeIcon, which tells the listener. removeIconView and removeAllIconView take avatars away
 * silently. Search text is not handled here; callers attach their own TextWatcher through
 * addTextChangedListener.
 */
package com.galvenia.moduleimui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvenia.moduleimui.R;

/**
 * A search field with the avatars of the people picked so far in front of it: the avatars scroll
 * sideways (up to 4/5 of the screen, see WidthVariableScrollView) and the field keeps at least a
 * fifth of the width (MinWidthLinearLayout). Tapping an avatar, or deleting in the empty field,
 * takes the (last) avatar away and tells the listener whose it was.
 */
public class IconSearchView extends MinWidthLinearLayout {

    private LinearLayout iconLayout;
    private WidthVariableScrollView scrollView;
    private EditText editText;
    private OnIconRemoveListener onIconRemoveListener;

    public IconSearchView(Context context) {
        super(context);
        init(context);
    }

    public IconSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        scrollView = new WidthVariableScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(HORIZONTAL);
        iconLayout.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(iconLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // WRAP_CONTENT lets the scroll view grow with each avatar until WidthVariableScrollView
        // caps it; the edit text's weight of 1 then takes what is left.
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setHint(R.string.imui_contact_search_hint);
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on delete key-down in an empty field while an avatar is shown; any
                // other key returns false, so the field handles it as usual. With three avatars,
                // each delete takes away the last one that remains.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && editText.getText().length() == 0 && iconLayout.getChildCount() > 0) {
                    removeIcon(iconLayout.getChildAt(iconLayout.getChildCount() - 1));
                    return true;
                }
                return false;
            }
        });
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Appends iconView as the avatar of userId and scrolls to it.
     */
    public void addIconView(View iconView, String userId) {
        // The tag holds the user id that removeIconView matches and the listener receives.
        iconView.setTag(userId);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeIcon(v);
            }
        });
        LayoutParams params;
        // Only the width and height of any given params are kept, and other margins are dropped.
        // The 8 right margin is in pixels.
        ViewGroup.LayoutParams given = iconView.getLayoutParams();
        if (given != null) {
            params = new LayoutParams(given.width, given.height);
        } else {
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.rightMargin = 8;
        iconLayout.addView(iconView, params);
        // Posted so the scroll runs after layout has measured the new avatar; scrolling at once
        // would stop short of it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(FOCUS_RIGHT);
            }
        });
    }

    /**
     * Takes away the avatar of userId, without telling the listener (the caller made the change).
     */
    public void removeIconView(String userId) {
        // Walks backwards so that removing at i does not shift the children still to be checked.
        // Every avatar with that id is removed, and a null id removes none.
        for (int i = iconLayout.getChildCount() - 1; i >= 0; i--) {
            View child = iconLayout.getChildAt(i);
            if (userId != null && userId.equals(child.getTag())) {
                iconLayout.removeViewAt(i);
            }
        }
    }

    public void removeAllIconView() {
        iconLayout.removeAllViews();
    }

    public void resetSearchText() {
        editText.setText("");
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnIconRemoveListener(OnIconRemoveListener onIconRemoveListener) {
        this.onIconRemoveListener = onIconRemoveListener;
    }

    private void removeIcon(View iconView) {
        iconLayout.removeView(iconView);
        if (onIconRemoveListener != null) {
            // Called after the view is removed, with the id stored in its tag by addIconView.
            onIconRemoveListener.onIconRemoved((String) iconView.getTag());
        }
    }

    public interface OnIconRemoveListener {
        void onIconRemoved(String userId);
    }
}
