/*
 * Builds the chat input bar from one layout and routes each user action to the ChatBottomListener.
 * The listener may be null; each call checks for it first. showPanels is the single place that
 * opens the tool or emoji panel and hides the keyboard, and setVoiceMode swaps the text box for
 * the record button. Text changed from code goes through setText or insetText, which raise
 * settingText so the watcher does not ask for a mention. avatarLongClick fills atUsers, and send
 * reads it and then clears it after handing the text and ids to the listener.
 */
package com.galvenia.moduleimui.view.message.chat.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.adapter.EmojiAdapter;
import com.galvenia.moduleimui.view.message.chat.audio.IMRecordController;
import com.galvenia.moduleimui.view.message.chat.audio.RecordListener;
import com.galvenia.moduleimui.view.message.chat.util.HtmlUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The input bar under a chat: the text box with its send button, the emoji panel, press-to-talk
 * voice recording, and the tool panel (photo, camera, video, file, card, call). What the user does
 * goes to the ChatBottomListener.
 *
 * Mentions: typing "@" asks the listener for a member (clickAtOther); avatarLongClick puts
 * "@name " into the text and remembers the member's id. sendText gets the ids of the mentions
 * still in the text.
 */
public class ChatBottomView extends LinearLayout {

    /** What the input bar asks its screen to do. */
    public interface ChatBottomListener {
        void sendText(String text, List<String> atUserIds);

        void clickAtOther(int requestCode);

        void clickPhoto();

        void clickCloseBurn();

        void clickCard();

        void clickAudio();

        void clickCamera();

        void clickVideoChat();

        void cilckSipPhone();

        void clickVideo();

        void clickFile();

        void clickLocation();

        void clickEmoj();

        void sendGif(String path);

        void stopVoicePlay();

        void sendVoice(String voicePath, int seconds, boolean checkShow, String newContent);

        void clickOpenBurn();
    }

    private ChatBottomListener listener;
    private final EditText chatEdit;
    private final TextView btnSend;
    private final ImageView btnMore;
    private final ImageView btnVoice;
    private final ImageView btnEmoji;
    private final Button btnRecord;
    private final View toolsPanel;
    private final View toolPhone;
    private final RecyclerView emojiPanel;
    private final IMRecordController recordController;
    /** name shown after "@" -> user id, for the mentions put into the text */
    private final Map<String, String> atUsers = new LinkedHashMap<>();
    private boolean voiceMode;
    /**
     * While set, the more button stays hidden even when the text is empty.
     */
    private boolean burnMode;
    /** set while the text is changed from here, so an inserted "@" does not ask for a member */
    private boolean settingText;

    public ChatBottomView(Context context) {
        this(context, null);
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_chat_bottom, this, true);
        chatEdit = findViewById(R.id.chat_edit);
        btnSend = findViewById(R.id.chat_send);
        btnMore = findViewById(R.id.chat_more);
        btnVoice = findViewById(R.id.chat_voice);
        btnEmoji = findViewById(R.id.chat_emoji);
        btnRecord = findViewById(R.id.chat_record);
        toolsPanel = findViewById(R.id.chat_tools);
        toolPhone = findViewById(R.id.chat_tool_phone);
        emojiPanel = findViewById(R.id.chat_emoji_panel);

        recordController = new IMRecordController(context);
        // The record button's label follows the recording: "release" while recording, back to
        // "press" on success, error or cancel. Only a success reaches the listener, with checkShow
        // false and no new content.
        recordController.setRecordListener(new RecordListener() {
            @Override
            public void onRecordStart() {
                btnRecord.setText(R.string.chat_record_release);
            }

            @Override
            public void onRecordSuccess(String filePath, int timeLength) {
                btnRecord.setText(R.string.chat_record_press);
                if (listener != null) {
                    listener.sendVoice(filePath, timeLength, false, null);
                }
            }

            @Override
            public void onRecordError(int errorCode, String errorMsg) {
                btnRecord.setText(R.string.chat_record_press);
            }

            @Override
            public void onRecordCancel() {
                btnRecord.setText(R.string.chat_record_press);
            }
        });

        chatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means a single character was added, so pasted text containing "@"
                // does not ask for a member. Text inserted from code is skipped through
                // settingText. The request code is always 0.
                if (!settingText && count == 1 && s.charAt(start) == '@' && listener != null) {
                    listener.clickAtOther(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace only counts as empty, matching the trim check in send.
                boolean hasText = s.toString().trim().length() > 0;
                btnSend.setVisibility(hasText ? VISIBLE : GONE);
                // Send and more trade places: typing "hi" shows send and hides more; clearing the
                // text shows more again, except in burn mode.
                btnMore.setVisibility(hasText || burnMode ? GONE : VISIBLE);
            }
        });
        chatEdit.setOnClickListener(v -> showPanels(false, false));
        btnSend.setOnClickListener(v -> send());
        // Tapping more again closes the tool panel; either way the emoji panel closes, so at most
        // one panel is open.
        btnMore.setOnClickListener(v -> showPanels(toolsPanel.getVisibility() != VISIBLE, false));
        btnEmoji.setOnClickListener(v -> {
            showPanels(false, emojiPanel.getVisibility() != VISIBLE);
            if (listener != null) {
                listener.clickEmoj();
            }
        });
        btnVoice.setOnClickListener(v -> {
            setVoiceMode(!voiceMode);
            if (listener != null) {
                listener.clickAudio();
            }
        });
        // Returns true for every action so the button keeps receiving the rest of the gesture,
        // including the up or cancel that ends the recording.
        btnRecord.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (listener != null) {
                        // Asks the screen to stop any voice message that is playing before
                        // recording starts.
                        listener.stopVoicePlay();
                    }
                    recordController.onStartRecord();
                    return true;
                case MotionEvent.ACTION_UP:
                    // let go above the button: the recording is dropped
                    if (event.getY() < 0) {
                        recordController.onCancelRecord();
                    } else {
                        recordController.onStopRecord();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    recordController.onCancelRecord();
                    return true;
                default:
                    return true;
            }
        });

        EmojiAdapter emojiAdapter = new EmojiAdapter(context, HtmlUtils.EMOJI_IDS);
        // pos is the panel position, turned into the code for emoji pos + 1; for example, pos 0
        // inserts "[emoji_01]".
        emojiAdapter.setItemClickListener((view, pos) -> insetText(HtmlUtils.getEmojiCode(pos)));
        // Eight columns, so the eight EMOJI_IDS fill one row.
        emojiPanel.setLayoutManager(new GridLayoutManager(context, 8));
        emojiPanel.setAdapter(emojiAdapter);

        findViewById(R.id.chat_tool_photo).setOnClickListener(v -> {
            if (listener != null) listener.clickPhoto();
        });
        findViewById(R.id.chat_tool_camera).setOnClickListener(v -> {
            if (listener != null) listener.clickCamera();
        });
        findViewById(R.id.chat_tool_video).setOnClickListener(v -> {
            if (listener != null) listener.clickVideo();
        });
        findViewById(R.id.chat_tool_file).setOnClickListener(v -> {
            if (listener != null) listener.clickFile();
        });
        findViewById(R.id.chat_tool_card).setOnClickListener(v -> {
            if (listener != null) listener.clickCard();
        });
        toolPhone.setOnClickListener(v -> {
            if (listener != null) listener.cilckSipPhone();
        });
    }

    public void setChatBottomListener(ChatBottomListener listener) {
        this.listener = listener;
    }

    private void send() {
        String text = chatEdit.getText().toString();
        // Whitespace-only text, or no listener, sends nothing and leaves the text in place.
        if (TextUtils.isEmpty(text.trim()) || listener == null) {
            return;
        }
        List<String> atUserIds = new ArrayList<>();
        // An id is sent only while "@name" still appears in the text. For example, atUsers
        // {Ann→u1, Bob→u2} with the text "@Ann hi" gives [u1]. An id stored under two names is
        // added once.
        for (Map.Entry<String, String> at : atUsers.entrySet()) {
            if (text.contains("@" + at.getKey()) && !atUserIds.contains(at.getValue())) {
                atUserIds.add(at.getValue());
            }
        }
        listener.sendText(text, atUserIds);
        // Clears through setText so the watcher stays quiet, then forgets the mentions so they do
        // not carry over to the next message.
        setText("");
        atUsers.clear();
    }

    private void setText(CharSequence text) {
        // The flag is raised around the change so onTextChanged ignores it; the cursor is moved to
        // the end of the new text.
        settingText = true;
        chatEdit.setText(text);
        chatEdit.setSelection(chatEdit.getText().length());
        settingText = false;
    }

    /**
     * Shows only the chosen panels and hides the others. The keyboard is hidden only when a panel
     * opens, so closing both leaves the keyboard as it is.
     */
    private void showPanels(boolean tools, boolean emoji) {
        toolsPanel.setVisibility(tools ? VISIBLE : GONE);
        emojiPanel.setVisibility(emoji ? VISIBLE : GONE);
        if (tools || emoji) {
            KeyboardHideUtil.hideKeyboard(getContext(), getWindowToken());
        }
    }

    /**
     * Switching mode in either direction also closes both panels; entering voice mode hides the
     * keyboard as well.
     */
    private void setVoiceMode(boolean voiceMode) {
        this.voiceMode = voiceMode;
        chatEdit.setVisibility(voiceMode ? GONE : VISIBLE);
        btnRecord.setVisibility(voiceMode ? VISIBLE : GONE);
        btnVoice.setImageResource(voiceMode ? R.drawable.chat_input_keyboard : R.drawable.chat_input_voice);
        showPanels(false, false);
        if (voiceMode) {
            KeyboardHideUtil.hideKeyboard(getContext(), getWindowToken());
        }
    }

    /** Closes the tool and emoji panels and leaves voice mode. */
    public void reset() {
        if (voiceMode) {
            setVoiceMode(false);
        }
        showPanels(false, false);
    }

    /**
     * A member to mention: in a group chat "@name " goes into the text at the cursor (only "name "
     * when picked after a typed "@", i.e. addAt false) and the id is remembered for sendText.
     */
    public void avatarLongClick(String userId, String name, boolean isGroup, boolean addAt) {
        // Does nothing outside group chats or without an id. A missing name falls back to the id,
        // so "@u1 " would be inserted.
        if (!isGroup || TextUtils.isEmpty(userId)) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = userId;
        }
        atUsers.put(name, userId);
        // With the name "Ann", addAt true inserts "@Ann " and addAt false inserts "Ann " after the
        // "@" the user typed.
        insetText((addAt ? "@" : "") + name + " ");
        chatBottomViewRequestFocus();
    }

    /** Puts text into the input at the cursor (replacing a selection). */
    public void insetText(String text) {
        if (voiceMode) {
            setVoiceMode(false);
        }
        // Selection ends can be -1 with no cursor, and start can exceed end for a backward
        // selection. Clamping and min/max give a valid range: a selection from 5 to 2 replaces
        // 2..5.
        int start = Math.max(chatEdit.getSelectionStart(), 0);
        int end = Math.max(chatEdit.getSelectionEnd(), 0);
        settingText = true;
        chatEdit.getText().replace(Math.min(start, end), Math.max(start, end), text);
        // The whole text is rebuilt with emoji spans, so earlier codes become pictures too.
        // Because setText replaces the content, the cursor is placed again afterwards: with the
        // cursor at 3, inserting "[emoji_02]" (10 chars) moves it to 13, capped at the text
        // length.
        chatEdit.setText(HtmlUtils.transform200SpanString(chatEdit.getText().toString(), true));
        chatEdit.setSelection(Math.min(Math.min(start, end) + text.length(), chatEdit.getText().length()));
        settingText = false;
    }

    public void chatBottomViewRequestFocus() {
        chatEdit.requestFocus();
    }

    /** Shows or hides the tool panel. */
    public void changeChatToolsView(boolean show) {
        showPanels(show, false);
    }

    /** Shows or hides the whole input bar. */
    public void showBottomView(boolean show) {
        if (!show) {
            // Panels are closed before the bar is hidden, so they are not still open when it is
            // shown again.
            showPanels(false, false);
        }
        setVisibility(show ? VISIBLE : GONE);
    }

    public String getDraft() {
        return chatEdit.getText().toString();
    }

    public void setDraft(CharSequence draft) {
        // Goes through setText so an "@" in the draft does not ask for a member and the cursor
        // lands at the end.
        setText(draft);
    }

    /** Drops a recording in progress. */
    public void recordCancel() {
        recordController.onCancelRecord();
    }

    public void isShowPhoneBtn(boolean show) {
        toolPhone.setVisibility(show ? VISIBLE : GONE);
    }

    /** Burn-after-reading mode: only text and voice can be sent, so the tool panel goes away. */
    public void openMsgBurn() {
        burnMode = true;
        chatEdit.setHint(R.string.chat_burn_hint);
        showPanels(false, false);
        // Hidden whatever the text is; afterTextChanged keeps it hidden while burnMode is set.
        btnMore.setVisibility(GONE);
        if (listener != null) {
            listener.clickOpenBurn();
        }
    }

    public void closeMsgBurn() {
        burnMode = false;
        chatEdit.setHint("");
        // Shows more again only for empty text, the same rule afterTextChanged uses.
        btnMore.setVisibility(chatEdit.getText().toString().trim().length() > 0 ? GONE : VISIBLE);
        if (listener != null) {
            listener.clickCloseBurn();
        }
    }
}
