/*
 * Posts one boolean, snd, through EventBusUtil; the value passed to the constructor replaces the
 * false default.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class SipSndEvent {
    private boolean snd = false;

    public SipSndEvent(boolean snd) {
        this.snd = snd;
    }

    public static void post(SipSndEvent event) {
        EventBusUtil.post(event);
    }

    public boolean isSnd() {
        return snd;
    }
}
