/*
 * Carries one SoundBean from the poster to the sound picker through EventBusUtil.post; the event
 * holds nothing else.
 */
package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.SoundBean;

/**
 * Asks the sound picker to play the given sound.
 */
public class PlaySoundEvent {

    private SoundBean soundBean;

    public PlaySoundEvent(SoundBean soundBean) {
        // A null bean is accepted; nothing here checks it.
        this.soundBean = soundBean;
    }

    public SoundBean getSoundBean() {
        return soundBean;
    }

    public static void post(PlaySoundEvent event) {
        EventBusUtil.post(event);
    }
}
