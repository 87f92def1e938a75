/*
 * Shows the text of a burn-after-reading message under a cover layer, and tapping the cover hides
 * it and records that the text was seen. The string fields come from handleBundle using the keys
 * below. init puts message_content on screen, so it relies on handleBundle having run first. When
 * the screen is closing after a received message was uncovered, onPause updates the message's burn
 * state in ChatMessageDao and posts a MessageNeedFireEvent so other screens can react.
 */
package com.galvenia.modulesmsui.view.chat.fireview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.modulesmsui.R;
import com.galvenia.modulesmsui.event.MessageNeedFireEvent;

/**
 * 阅后即焚预览页
 */
public class ChatFireTextPreviewActivity extends BasePresenterActivity<FireViewPresenter> implements IFireView {

    /**
     * Extra keys the chat list uses when it starts this screen; MESSAGE_FRIENDID carries the
     * sender's id, which is then used as the database key for the burn update.
     */
    public static final String MESSAGE_CONTENT = "message_content";
    public static final String MESSAGE_PACKETID = "message_packetid";
    public static final String MESSAGE_FRIENDID = "message_friendid";
    public static final String MESSAGE_MYSEND = "message_mysend";

    private TextView tv;
    private View ll_fg;

    private String message_content;
    private String message_packetid;
    private String message_friendid;
    private boolean isMySend;


    @Override
    protected void setPresenter() {
        presenter = new FireViewPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        message_content = bundle.getString(MESSAGE_CONTENT);
        message_packetid = bundle.getString(MESSAGE_PACKETID);
        message_friendid = bundle.getString(MESSAGE_FRIENDID);
        isMySend = bundle.getBoolean(MESSAGE_MYSEND);
    }

    /**
     * Becomes true only after the cover is tapped, so closing without uncovering leaves the
     * message unburned.
     */
    private boolean isScan = false;

    @Override
    public void init() {
        tv = (TextView) findViewById(R.id.tv);
        ll_fg = findViewById(R.id.ll_fg);

        ll_fg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScan = true;
                ll_fg.setVisibility(View.GONE);
            }
        });
        tv.setText(message_content);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // All three must hold: the activity is really finishing (not just paused behind another
        // screen), the message was received rather than sent, and the cover was opened.
        if (isFinishing() && !isMySend && isScan) {
            ChatMessageDao.getInstance().updateSmsBurnState(message_friendid, message_packetid, 1, 0);
            MessageNeedFireEvent.post(new MessageNeedFireEvent(message_packetid, 1, 0));
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_sms_chat_fire_text_preview;
    }

    @Override
    public void destroy() {

    }
}
