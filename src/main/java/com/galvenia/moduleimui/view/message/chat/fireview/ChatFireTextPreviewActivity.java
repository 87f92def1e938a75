/*
 * Shows the text of a chat message behind a cover view and, when the screen closes after the cover
 * was tapped, passes the message to FireMessageUtil. handleBundle reads the content and message
 * identifiers. init renders the text through HtmlUtils and, if enabled, paints a watermark behind
 * it. onPause makes the report only while finishing and only for messages with isMySend false.
 */
package com.galvenia.moduleimui.view.message.chat.fireview;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.utils.StringUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.FireMessageUtil;
import com.galvenia.moduleimui.view.message.chat.util.HtmlUtils;
import com.galvenia.moduleimui.view.message.chat.widget.WaterMarkDrawable;

public class ChatFireTextPreviewActivity extends BasePresenterActivity<FireViewPresenter> implements IFireView {
    private String message_content;
    private String message_packetid;
    private String message_friendid;
    private String message_domain;
    private boolean isGroup;
    private boolean isMySend;
    private TextView tv;
    private View ll_fg, ll_back;
    /**
     * Set by tapping the cover; it gates the report in onPause.
     */
    private boolean isScan = false;
    private FrameLayout fl_fire_text;
    public static final String MESSAGE_CONTENT = "message_content";
    public static final String MESSAGE_PACKETID = "message_packetid";
    public static final String MESSAGE_FRIENDID = "message_friendid";
    public static final String MESSAGE_DOMAIN = "message_domain";
    public static final String MESSAGE_GROUP = "message_group";
    public static final String MESSAGE_MYSEND = "message_mysend";

    @Override
    protected void setPresenter() {
        presenter = new FireViewPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        message_content = bundle.getString(MESSAGE_CONTENT);
        message_packetid = bundle.getString(MESSAGE_PACKETID);
        message_friendid = bundle.getString(MESSAGE_FRIENDID);
        message_domain = bundle.getString(MESSAGE_DOMAIN);
        isGroup = bundle.getBoolean(MESSAGE_GROUP);
        isMySend = bundle.getBoolean(MESSAGE_MYSEND);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_chat_fire_text_preview;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void init() {
        tv = findViewById(R.id.tv);
        ll_fg = findViewById(R.id.ll_fg);
        ll_back = findViewById(R.id.fl_browse_back);
        ll_fg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScan = true;
                ll_fg.setVisibility(View.GONE);
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatFireTextPreviewActivity.this.finish();
            }
        });
        // Each line feed becomes a carriage return plus line feed before span conversion, so
        // "a\nb" is passed as "a\r\nb"; message_content must be non-null here or replaceAll
        // throws.
        CharSequence charSequence = HtmlUtils.transform200SpanString(message_content.replaceAll("\n", "\r\n"), true);
        tv.setText(charSequence);
        // The watermark goes on fl_fire_text's background so the text draws over it, with two
        // resource colours for fill and text; the frame is looked up only when the watermark is
        // enabled.
        if (ChannelUtil.isWaterMark) {
            fl_fire_text = findViewById(R.id.fl_fire_text);
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String substring = NetworkUserSpUtil.getInstanse().getPhone();
            fl_fire_text.setBackground(new WaterMarkDrawable(StringUtils.subForeString(nickName, 4) + StringUtils.subLastString(substring, 4), getResources().getColor(R.color.burn_watermark_color), getResources().getColor(R.color.burn_watermark_text_color)));
        }
    }


    @Override
    public void destroy() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // As in the image preview, going to the background without finishing, or closing before
        // uncovering, sends nothing.
        if (isFinishing()) {
            if (!isMySend && isScan) {
                FireMessageUtil.handleFireMessage(message_friendid, message_packetid, message_domain, isGroup);
            }
        }
    }
}
