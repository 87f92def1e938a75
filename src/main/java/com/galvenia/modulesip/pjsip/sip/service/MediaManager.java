package com.galvenia.modulesip.pjsip.sip.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.libraryeventbus.bean.SoundBean;
import com.galvenia.modulesip.sp.SipAppSpUtil;

/**
 * The device side of a call's audio: the ring of an incoming call (the ring tone the user chose
 * in SipAppSpUtil, and vibration, as the ringer mode allows), the audio mode and focus while a
 * call has media, and speaker, microphone mute and Bluetooth routing.
 */
public class MediaManager {

    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};
    /**
     * Gain of the conference bridge in both directions: 1 passes audio unchanged.
     */
    private static final float SOFTWARE_LEVEL = 1.0f;

    private final SipService service;
    private final AudioManager audioManager;
    private final Vibrator vibrator;
    private Ringtone ringtone;
    private boolean isVibrating;
    private boolean hasAudioFocus;
    private boolean isAudioInCall;

    public MediaManager(SipService service) {
        this.service = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Rings for an incoming call from remoteContact; a ring already going on is kept.
     */
    public synchronized void startRing(String remoteContact) {
        Applog.info("-----MediaManager startRing----- " + remoteContact);
        if ((ringtone != null && ringtone.isPlaying()) || isVibrating) {
            return;
        }
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (!hasAudioFocus) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            hasAudioFocus = true;
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_PATTERN, 1);
            isVibrating = true;
        }
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            SoundBean ringTone = SipAppSpUtil.getInstanse().getRingTone();
            if (ringTone != null && !TextUtils.isEmpty(ringTone.getUri())) {
                try {
                    ringtone = RingtoneManager.getRingtone(service, Uri.parse(ringTone.getUri()));
                    if (ringtone != null) {
                        ringtone.setStreamType(AudioManager.STREAM_RING);
                        ringtone.play();
                    }
                } catch (RuntimeException e) {
                    LogFinalUtils.logForException(e);
                }
            }
        }
    }

    public synchronized void stopRing() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (isVibrating) {
            vibrator.cancel();
            isVibrating = false;
        }
    }

    /**
     * Stops the ring and gives the audio focus back.
     */
    public synchronized void stopRingAndUnfocus() {
        stopRing();
        if (hasAudioFocus && !isAudioInCall) {
            audioManager.abandonAudioFocus(null);
            hasAudioFocus = false;
        }
    }

    /**
     * The call has media: the audio goes to voice-communication mode with the focus held.
     */
    public synchronized void setAudioInCall() {
        if (isAudioInCall) {
            return;
        }
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        hasAudioFocus = true;
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        isAudioInCall = true;
    }

    /**
     * The call's media is gone: normal mode, and the focus given back.
     */
    public synchronized void unsetAudioInCall() {
        if (!isAudioInCall) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        isAudioInCall = false;
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(null);
            hasAudioFocus = false;
        }
    }

    /**
     * Puts the conference bridge's microphone and speaker gains at unity.
     */
    public void setSoftwareVolume() {
        try {
            service.confAdjustTxLevel(SOFTWARE_LEVEL);
            service.confAdjustRxLevel(SOFTWARE_LEVEL);
        } catch (SipService.SameThreadException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Back to the earpiece, microphone on, no Bluetooth: what a new call starts with.
     */
    public synchronized void resetSettings() {
        setSpeakerphoneOn(false);
        setMicrophoneMute(false);
        setBluetoothOn(false);
    }

    public void toggleMute() {
        setMicrophoneMute(!audioManager.isMicrophoneMute());
    }

    public void setMicrophoneMute(boolean on) {
        audioManager.setMicrophoneMute(on);
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public void setBluetoothOn(boolean on) {
        if (on) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }
}
