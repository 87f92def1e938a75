// Stand-in for the WebRTC voice engine Java classes (org.webrtc.voiceengine) bundled with the pjsip build, not served from Maven Central.
package org.webrtc.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;

/** Platform audio effects used by the voice engine. */
public class WebRtcAudioEffects {
    private WebRtcAudioEffects() {
    }

    /** Whether the platform offers a hardware acoustic echo canceler; false if it can't be asked. */
    public static boolean realCanUseAcousticEchoCanceler() {
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
