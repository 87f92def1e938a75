/*
 * Carries an isOpen flag and an isCall flag through EventBusUtil. Both are fixed at construction.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class SecureModeEvent {
    private boolean isOpen;
    /**
     * Stays false when the one-argument constructor is used; only the two-argument constructor can
     * set it.
     */
    private boolean isCall = false;

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isCall() {
        return isCall;
    }

    public SecureModeEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public SecureModeEvent(boolean isOpen, boolean isCall) {
        this.isOpen = isOpen;
        this.isCall = isCall;
    }

    public static void post(SecureModeEvent event) {
        EventBusUtil.post(event);
    }
}
