package com.galvenia.moduleimui.view.message.chat.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework VideoView, driven by this package's MediaController (play/pause, seek bar, back
 * and full-screen buttons) instead of the framework's one.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts controller over this view and lets it control the playback. */
    public void setMediaController(MediaController controller) {
        controller.attach(this);
    }
}
