package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * A login finished successfully. Carries no data.
 */
public class LoginSuccessEvent {

    public static void post(LoginSuccessEvent event) {
        EventBusUtil.post(event);
    }
}
