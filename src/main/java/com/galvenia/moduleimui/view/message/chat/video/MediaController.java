/*
 * Draws playback controls over a VideoView and keeps them in step with the player.
 * VideoView.setMediaController calls attach, which stores the player, puts this view over the
 * activity's content the first time, and starts a runnable that reposts itself every 500 ms to
 * refresh the play icon, seek bar and time labels. Input runs the other way: the play/pause
 * button, seek bar drags and key presses all act on the stored player. Every handler returns early
 * while no player is attached. The dragging flag keeps the refresh from moving the thumb under the
 * finger. stop() must be called when the screen goes away to end the reposting.
 */
package com.galvenia.moduleimui.view.message.chat.video;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvenia.moduleimui.R;

import java.util.Locale;

/**
 * The controls over a VideoView: a top bar with the back button, and a bottom bar with
 * play/pause, the position and length, a seek bar and the full-screen button. They stay on the
 * screen; stop() ends the position updates.
 */
public class MediaController extends FrameLayout {

    /** Told when the full-screen button is tapped. */
    public interface onClickIsFullScreenListener {
        /**
         * The host decides what full screen means; this view only passes the tap on.
         */
        void setOnClickIsFullScreen();
    }

    /** Told when the back key is pressed; true when it was handled. */
    public interface OnKeyBackDownListener {
        boolean onKeyBackDown();
    }

    /**
     * Refresh period in ms, so the time labels lag the player by at most half a second.
     */
    private static final int UPDATE_MS = 500;

    private final Activity activity;
    private VideoView player;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView totalTime;
    private onClickIsFullScreenListener fullScreenListener;
    private OnKeyBackDownListener keyBackDownListener;
    /**
     * Set between onStartTrackingTouch and onStopTrackingTouch; while it is true, updateProgress
     * leaves the seek bar and time labels alone.
     */
    private boolean dragging;

    /**
     * Reposts itself after each run, so once attach posts it, it keeps running until stop() or the
     * next attach removes it.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, UPDATE_MS);
        }
    };

    public MediaController(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.view_video_controller, this, true);
        playButton = findViewById(R.id.video_play_pause);
        seekBar = findViewById(R.id.video_seek);
        currentTime = findViewById(R.id.video_time_current);
        totalTime = findViewById(R.id.video_time_total);
        // Toggles by the player's current state and refreshes at once, so the icon changes without
        // waiting for the next tick.
        playButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            updateProgress();
        });
        findViewById(R.id.video_full_screen).setOnClickListener(v -> {
            if (fullScreenListener != null) {
                fullScreenListener.setOnClickIsFullScreen();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips the setProgress calls made by updateProgress. The bar's max is
                // the duration in ms, so progress is a position in ms and goes straight to seekTo.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    currentTime.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
            }
        });
    }

    /** Called by VideoView.setMediaController: goes over the activity's content and starts updating. */
    void attach(VideoView videoView) {
        player = videoView;
        // The view is added only once; a later attach while it already has a parent only swaps the
        // player.
        if (getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // Removing before posting keeps a repeated attach from starting a second updater, which
        // would double the refresh rate.
        removeCallbacks(updater);
        post(updater);
    }

    public void setClickIsFullScreenListener(onClickIsFullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public void setOnKeyBackDownListener(OnKeyBackDownListener listener) {
        this.keyBackDownListener = listener;
    }

    public void setBackClickListener(View.OnClickListener listener) {
        findViewById(R.id.video_back).setOnClickListener(listener);
    }

    /**
     * The back key goes to the OnKeyBackDownListener, the play/pause keys to the player; other
     * keys are not handled (false).
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of a press is acted on; key-up events and auto-repeats are
        // reported as not handled.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // With no listener, or a listener returning false, the back key is reported as not
                // handled.
                return keyBackDownListener != null && keyBackDownListener.onKeyBackDown();
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_SPACE:
                // Goes through the button's click listener, so keys and taps share the same toggle
                // and refresh.
                playButton.performClick();
                return true;
            default:
                return false;
        }
    }

    /** Ends the position updates (the screen is going away). */
    public void stop() {
        removeCallbacks(updater);
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        playButton.setImageResource(player.isPlaying() ? R.drawable.video_pause : R.drawable.video_play);
        if (dragging) {
            return;
        }
        // The player's duration and position can be negative before playback is prepared; clamping
        // at 0 keeps the seek bar max and the labels from going negative.
        int duration = Math.max(player.getDuration(), 0);
        int position = Math.max(player.getCurrentPosition(), 0);
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        currentTime.setText(format(position));
        totalTime.setText(format(duration));
    }

    /**
     * Truncates to whole seconds and does not wrap minutes at an hour: 75500 ms gives "01:15",
     * 3725000 ms gives "62:05".
     */
    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
