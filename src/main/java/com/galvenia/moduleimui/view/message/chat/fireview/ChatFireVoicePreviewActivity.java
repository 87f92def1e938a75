/*
 * Reads the message fields from the bundle and shows the stored voice length. On a tap it picks
 * the clip, starts the animation, turns AudioUtil.muteAudioFocus on and hands the clip to a
 * VoicePlayer whose callbacks come back here. While playing, the elapsed seconds replace the
 * length text; the end or an error stops the animation and turns the focus call back off. A
 * receiver's fire message burns at most once: when it plays to its end, which also closes the
 * screen, or in onPause when the screen is finishing after a play.
 */
package com.galvenia.moduleimui.view.message.chat.fireview;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.utils.AudioUtil;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.FireMessageUtil;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;

import java.io.File;

/**
 * Full-screen player of a burn-after-reading voice message. A tap plays it (the local file when
 * there is one, else the message content); for the receiver the message burns once it has played
 * to the end, or when the screen is left after it was played. The sender can listen again.
 */
public class ChatFireVoicePreviewActivity extends BasePresenterActivity<FireViewPresenter> implements IFireView, VoicePlayer.OnMediaStateChange {
    public static final String MESSAGE_CONTENT = "chat_to_message_content";
    public static final String MESSAGE_ID = "chat_to_message_id";
    public static final String MESSAGE_PATH = "chat_to_messagepath";
    public static final String VOICE_LENGTH = "chat_to_voice_length";
    public static final String MESSAGE_PACKETID = "message_packetid";
    public static final String MESSAGE_FRIENDID = "message_friendid";
    public static final String MESSAGE_DOMAIN = "message_domain";
    public static final String MESSAGE_FIRE = "message_fire";
    public static final String MESSAGE_GROUP = "message_group";
    public static final String MESSAGE_MYSEND = "message_mysend";

    private String content;
    private String path;
    private String voiceLength;
    private String packetId;
    private String friendId;
    private String domain;
    /**
     * Only the value 1 makes the message burn. Any other value, including the 0 of a missing
     * extra, leaves it intact.
     */
    private int fire;
    private boolean isGroup;
    private boolean isMySend;

    private final VoicePlayer voicePlayer = new VoicePlayer();
    private ImageView ivVoice;
    private TextView tvLength;
    /**
     * Set on each tap and cleared by an error, so leaving the screen after a failed play does not
     * burn the message.
     */
    private boolean played;
    /**
     * Guards burn so the message is handled once, even when both the end-of-play callback and
     * onPause reach it.
     */
    private boolean burnt;

    @Override
    protected void setPresenter() {
        presenter = new FireViewPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        content = bundle.getString(MESSAGE_CONTENT);
        path = bundle.getString(MESSAGE_PATH);
        voiceLength = bundle.getString(VOICE_LENGTH);
        packetId = bundle.getString(MESSAGE_PACKETID);
        friendId = bundle.getString(MESSAGE_FRIENDID);
        domain = bundle.getString(MESSAGE_DOMAIN);
        fire = bundle.getInt(MESSAGE_FIRE);
        isGroup = bundle.getBoolean(MESSAGE_GROUP);
        isMySend = bundle.getBoolean(MESSAGE_MYSEND);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_chat_fire_voice_preview;
    }

    @Override
    public void init() {
        ivVoice = findViewById(R.id.iv_voice);
        tvLength = findViewById(R.id.tv_voice_length);
        tvLength.setText(voiceLength);
        voicePlayer.setOnMediaStateChangeListener(this);
        findViewById(R.id.fl_browse_back).setOnClickListener(v -> finish());
        ivVoice.setOnClickListener(v -> play());
    }

    private void play() {
        // A local file wins when path names one that exists. Otherwise content goes to
        // VoicePlayer, which accepts an http(s) address, a file path or Base64 audio.
        String clip = !TextUtils.isEmpty(path) && new File(path).isFile() ? path : content;
        played = true;
        AudioUtil.muteAudioFocus(this, true);
        ((AnimationDrawable) ivVoice.getDrawable()).start();
        // This callback runs only after the clip has played to its end, not on an error or a stop.
        // The finish call then leads to onPause, where burnt prevents a second burn.
        voicePlayer.play(this, clip, () -> {
            if (!isMySend && fire == 1) {
                burn();
                finish();
            }
        });
    }

    private void burn() {
        if (!burnt) {
            burnt = true;
            FireMessageUtil.handleFireMessage(friendId, packetId, domain, isGroup);
        }
    }

    /**
     * Resets the animation to its first frame and turns off the audio focus call made in play.
     */
    private void stopAnimation() {
        AudioUtil.muteAudioFocus(this, false);
        AnimationDrawable animation = (AnimationDrawable) ivVoice.getDrawable();
        animation.stop();
        animation.selectDrawable(0);
    }

    @Override
    public void onSecondsChange(int seconds) {
        tvLength.setText(seconds + "s");
    }

    @Override
    public void onFinishPlay() {
        stopAnimation();
        tvLength.setText(voiceLength);
    }

    @Override
    public void onErrorPlay() {
        played = false;
        stopAnimation();
        tvLength.setText(R.string.chat_voice_play_failed);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop reports nothing to the listener, so a clip cut off here never reaches the
        // end-of-play burn. The isFinishing check then burns only when the screen is really
        // closing, not when it is merely covered.
        voicePlayer.stop();
        if (isFinishing() && played && !isMySend && fire == 1) {
            burn();
        }
    }

    @Override
    public void destroy() {
        voicePlayer.stopPlayerServer();
    }
}
