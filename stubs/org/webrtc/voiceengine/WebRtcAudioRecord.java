// Stand-in for the WebRTC voice engine Java classes (org.webrtc.voiceengine) bundled with the pjsip build, not served from Maven Central.
package org.webrtc.voiceengine;

/** Audio capture settings. Only the microphone mute flag is kept; nothing is recorded. */
public class WebRtcAudioRecord {
    private static volatile boolean microphoneMute;

    private WebRtcAudioRecord() {
    }

    /** When set, captured audio would be replaced by silence. */
    public static void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public static boolean isMicrophoneMute() {
        return microphoneMute;
    }
}
