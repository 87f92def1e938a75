package com.galvenia.moduleimui.view.message.chat.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.AppDirUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays one voice message at a time through MediaPlayer. The clip is a local file path, an http(s)
 * address, or the AMR audio itself in Base64 (written to a temporary file first). Progress in
 * whole seconds, the end and errors go to the OnMediaStateChange listener on the main thread; the
 * end also goes to the OnVoicePlayState of that play call.
 */
public class VoicePlayer {
    private static final String TAG = "VoicePlayer";

    /** What the chat list learns about the clip being played. */
    public interface OnMediaStateChange {
        void onSecondsChange(int seconds);

        void onFinishPlay();

        void onErrorPlay();
    }

    /** Told once when the clip of a play call has played to its end. */
    public interface OnVoicePlayState {
        void onFinishPlay();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private OnMediaStateChange onMediaStateChange;
    private File tempFile;
    private int seconds;

    private final Runnable secondsTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            seconds++;
            if (onMediaStateChange != null) {
                onMediaStateChange.onSecondsChange(seconds);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public void setOnMediaStateChangeListener(OnMediaStateChange onMediaStateChange) {
        this.onMediaStateChange = onMediaStateChange;
    }

    /**
     * Stops what is playing and plays content. A clip that cannot be read or played reports
     * onErrorPlay.
     */
    public void play(Context context, String content, final OnVoicePlayState onVoicePlayState) {
        stop();
        try {
            String source = toSource(context, content);
            final MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(mp -> {
                if (mediaPlayer != player) {
                    return;
                }
                release();
                if (onMediaStateChange != null) {
                    onMediaStateChange.onFinishPlay();
                }
                if (onVoicePlayState != null) {
                    onVoicePlayState.onFinishPlay();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mediaPlayer == player) {
                    fail("error " + what + "/" + extra);
                }
                return true;
            });
            player.setDataSource(source);
            player.prepare();
            player.start();
            seconds = 0;
            handler.postDelayed(secondsTicker, 1000);
        } catch (IOException | RuntimeException e) {
            fail(e.toString());
        }
    }

    /** Stops the clip being played, if any; nothing is reported. */
    public void stop() {
        release();
    }

    /** Stops playback and gives up the player (the chat screen calls this when it closes). */
    public void stopPlayerServer() {
        release();
    }

    private void fail(String why) {
        Applog.info(TAG + " play failed: " + why);
        release();
        if (onMediaStateChange != null) {
            onMediaStateChange.onErrorPlay();
        }
    }

    private void release() {
        handler.removeCallbacks(secondsTicker);
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
        }
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    private String toSource(Context context, String content) throws IOException {
        if (TextUtils.isEmpty(content)) {
            throw new IOException("no clip");
        }
        if (content.startsWith("http://") || content.startsWith("https://") || new File(content).isFile()) {
            return content;
        }
        byte[] audio = android.util.Base64.decode(content, android.util.Base64.DEFAULT);
        File dir = new File(AppDirUtils.getIMTempFilePath(context));
        dir.mkdirs();
        tempFile = File.createTempFile("voice", ".amr", dir);
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            out.write(audio);
        }
        return tempFile.getAbsolutePath();
    }
}
