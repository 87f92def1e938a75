/*
 * A search box that reports its text to one listener as the user types, on the keyboard's
 * search/done/Enter action, and when it is cleared. A separate view (ll_search) is shown while the
 * box is idle and hidden once the field is tapped or gets text, while the delete icon does the
 * opposite; clearSearch puts both back. setDisable turns the field into a plain click target
 * instead.
 */
package com.galvenia.librarycommonui.widget;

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

import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.zhy.autolayout.AutoFrameLayout;

public class SearchEditView extends AutoFrameLayout {
    private EditText et_search;
    private Context context;

    public void setOnSearchListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    private OnSearchClickListener listener;
    private View ll_search;
    private ImageView iv_search_delete;

    public SearchEditView(Context context) {
        super(context);
        init(context);
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is inflated into this view itself (attach true), so the child lookups below
        // run on this view's own tree.
        View view = LayoutInflater.from(context).inflate(R.layout.comui_layout_search_edit, this, true);
        et_search = view.findViewById(R.id.et_search);
        ll_search = view.findViewById(R.id.ll_search);
        iv_search_delete = view.findViewById(R.id.iv_search_delete);
        // Edit mode starts on tap, before any text is typed; setDisable replaces this handler.
        et_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_search.setVisibility(View.GONE);
                iv_search_delete.setVisibility(View.VISIBLE);
                et_search.setCursorVisible(true);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change is reported, so the listener sees each keystroke. When the text
                // becomes empty, only "" is reported, and ll_search and the delete icon keep their
                // state until clearSearch runs.
                if (charSequence.length() > 0) {
                    ll_search.setVisibility(View.GONE);
                    iv_search_delete.setVisibility(View.VISIBLE);
                    String str = et_search.getText().toString();
                    if (listener != null) {
                        listener.onSearchClick(et_search, str);
                    }
                } else {
                    if (listener != null) {
                        listener.onSearchClick(et_search, "");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false, leaving the event to default handling, unless the action is
                // search or done, or the event is an Enter key-down.
                if (actionId != EditorInfo.IME_ACTION_SEARCH &&
                        actionId != EditorInfo.IME_ACTION_DONE &&
                        (event == null || KeyEvent.KEYCODE_ENTER != event.getKeyCode()
                                || KeyEvent.ACTION_DOWN != event.getAction())) {
                    return false;
                }
                // Hides the keyboard and drops focus before reporting the submitted text.
                KeyboardHideUtil.hideKeyboard(v.getContext(), v.getWindowToken());
                et_search.clearFocus();
                String str = et_search.getText().toString();
                if (listener != null) {
                    listener.onSearchClick(v, str);
                }
                return true;
            }
        });
        iv_search_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardHideUtil.hideKeyboard(v.getContext(), v.getWindowToken());
                clearSearch();
            }
        });
    }

    public void clearSearch() {
        // setText("") fires the text watcher, which already reports "" to the listener, so one
        // clear reports "" twice: once from the watcher and once below.
        et_search.setText("");
        et_search.clearFocus();
        et_search.setCursorVisible(false);
        ll_search.setVisibility(View.VISIBLE);
        iv_search_delete.setVisibility(View.GONE);
        if (listener != null) {
            listener.onSearchClick(et_search, "");
        }
    }

    public void setText(String str) {
        // Goes through the text watcher, so a non-empty value hides ll_search and the listener is
        // called with it.
        et_search.setText(str);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the keyboard before the view leaves the window.
        KeyboardHideUtil.hideKeyboard(context, et_search);
        super.onDetachedFromWindow();
    }

    public interface OnSearchClickListener {
        void onSearchClick(View view, String string);
    }

    public void setDisable(OnClickListener listener) {
        // Makes the field non-focusable so that taps do not start typing, and the given listener
        // replaces the edit-mode click handler set in init.
        et_search.setFocusable(false);
        et_search.setFocusableInTouchMode(false);
        et_search.setCursorVisible(false);
        et_search.setOnClickListener(listener);
    }

    public void setCursorVisible(boolean visible) {
        et_search.setCursorVisible(visible);
    }

}
