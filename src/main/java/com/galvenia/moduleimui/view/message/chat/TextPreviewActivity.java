/*
 * Shows the text from the extra as formatted spans. handleBundle must run before init, because
 * init is where the view is filled. A tap on the text or on its scroll container closes the
 * screen.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.util.HtmlUtils;

/**
 * A quoted message's whole text, full screen and scrollable; a tap on it closes the screen.
 * Extra "KEY_CONTENT": the text.
 */
@Route(path = "/im/room/textPreview")
public class TextPreviewActivity extends BaseActivity {
    public static final String KEY_CONTENT = "KEY_CONTENT";

    private String content;

    @Override
    public void handleBundle(Bundle bundle) {
        // A missing extra leaves content null, and that null is passed to HtmlUtils unchanged.
        content = bundle.getString(KEY_CONTENT);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_text_preview;
    }

    @Override
    public void init() {
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(HtmlUtils.transform200SpanString(content, true));
        tvContent.setOnClickListener(v -> finish());
        // A tap on the empty area around the text also closes the screen, not only a tap on the
        // text itself.
        findViewById(R.id.sv_content).setOnClickListener(v -> finish());
    }

    @Override
    public void destroy() {
    }
}
