/*
 * Requests or releases transient audio focus on the system AudioManager, for either the music
 * stream or the voice-call stream. Each method reports whether the system granted the request.
 */
package com.galvenia.librarycommon.utils;

import android.content.Context;
import android.media.AudioManager;

import com.galvenia.librarycommon.logs.Applog;

public class AudioUtil {
	public static boolean muteAudioFocus(Context context, boolean bMute) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean bool = false;
		if (bMute) {
			// A null listener means the caller gets no callbacks when focus is later lost or
			// regained.
			int result = audioManager.requestAudioFocus(null,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		} else {
			int result = audioManager.abandonAudioFocus(null);
			// Releasing counts as success when the system answers AUDIOFOCUS_REQUEST_GRANTED; the
			// outcome is written to both Applog outputs before returning.
			bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
		Applog.systemOut("------muteAudioFocus----- " + bMute + " " + bool);
		Applog.info("------muteAudioFocus----- " + bMute + " " + bool);
		return bool;
	}

	public static boolean muteCallAudioFocus(Context context, boolean bMute) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean bool = false;
		if (bMute) {
			// Identical to muteAudioFocus except that focus is requested for STREAM_VOICE_CALL.
			int result = audioManager.requestAudioFocus(null,
					AudioManager.STREAM_VOICE_CALL,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		} else {
			int result = audioManager.abandonAudioFocus(null);
			bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
		Applog.systemOut("------muteCallAudioFocus----- " + bMute + " " + bool);
		Applog.info("------muteCallAudioFocus----- " + bMute + " " + bool);
		return bool;
	}
}
