package com.galvenia.moduleuserui.bracelet.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Outcome of a bracelet service run: true once the bracelet's key answers, false on any failure.
 * The login, register and forgot-password screens go on with their user check on true.
 */
public class BraceletConnectSuccessEvent {
    private boolean success;

    public BraceletConnectSuccessEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public static void post(BraceletConnectSuccessEvent event) {
        EventBusUtil.post(event);
    }
}
