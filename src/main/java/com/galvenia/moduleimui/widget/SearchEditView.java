/*
 * Wraps a search EditText inflated from a layout and reports the query to a single
 * OnSearchClickListener. It reports on every text change, on a search, done or Enter action from
 * the keyboard, and with an empty string when the delete icon is tapped. The hint area ll_search
 * and the delete icon swap visibility so that one of them shows: the hint while the text is empty,
 * the icon otherwise. The listener may be unset, and each callback checks it for null before
 * calling it.
 */
package com.galvenia.moduleimui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.moduleimui.R;
import com.zhy.autolayout.AutoFrameLayout;

public class SearchEditView extends AutoFrameLayout {
    /**
     * Kept so that onDetachedFromWindow can hide the keyboard after init has run.
     */
    private Context context;
    private EditText et_search;
    private ImageView iv_search_delete;
    private View ll_search;
    private OnSearchClickListener listener;

    public void setOnSearchListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    public SearchEditView(Context context) {
        super(context);
        init(context);
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_edit, this, true);
        et_search = view.findViewById(R.id.et_search);
        ll_search = view.findViewById(R.id.ll_search);
        iv_search_delete = view.findViewById(R.id.iv_search_delete);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke counts as a search, so the listener sees the query as it is
                // typed: typing "ab" calls it with "a" and then "ab", and clearing the field calls
                // it with an empty string.
                if (s.length() > 0) {
                    ll_search.setVisibility(GONE);
                    iv_search_delete.setVisibility(VISIBLE);
                    String searchKey = et_search.getText().toString();
                    if (listener != null) {
                        listener.onSearchClick(et_search, searchKey);
                    }
                } else {
                    ll_search.setVisibility(VISIBLE);
                    iv_search_delete.setVisibility(GONE);
                    if (listener != null) {
                        listener.onSearchClick(et_search, "");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may arrive with a null event, hence the null check; for a hardware
                // Enter only ACTION_DOWN counts, so one key press does not search twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    KeyboardHideUtil.hideKeyboard(v.getContext(), v.getWindowToken());
                    et_search.clearFocus();
                    String searchKey = et_search.getText().toString();
                    if (listener != null) {
                        listener.onSearchClick(v, searchKey);
                    }
                    // Returning true consumes the action, so the editor skips its default
                    // handling.
                    return true;
                }
                return false;
            }
        });

        iv_search_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher above, so the listener hears the empty
                // query twice: once from the watcher and once below.
                et_search.setText("");
                et_search.clearFocus();
                KeyboardHideUtil.hideKeyboard(v.getContext(), v.getWindowToken());
                if (listener != null) {
                    listener.onSearchClick(v, "");
                }
            }
        });
    }

    /**
     * This goes through the same watcher, so setting text here also notifies the listener and
     * updates the hint and delete icon.
     */
    public void setText(String text) {
        et_search.setText(text);
    }


    @Override
    protected void onDetachedFromWindow() {
        // Hides the keyboard tied to et_search as the view leaves its window.
        KeyboardHideUtil.hideKeyboard(context, et_search);
        super.onDetachedFromWindow();
    }

    public interface OnSearchClickListener {
        void onSearchClick(View view, String str);
    }

    /**
     * Turns the field into a tap target: with focus and cursor turned off, a tap does not start
     * editing and goes to onClickListener instead.
     */
    public void setDisable(OnClickListener onClickListener) {
        // 不可获得焦点
        et_search.setFocusable(false);
        // 不可触摸模式
        et_search.setFocusableInTouchMode(false);
        // 光标不可见
        et_search.setCursorVisible(false);
        et_search.setOnClickListener(onClickListener);
    }
}
