/*
 * Carries no data; post hands an instance to the shared event bus wrapper.
 */
package com.galvenia.modulesms.bean.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * 描述： - 短信未读消息数量变化
 */
public class SmsNumUpdateEvent {

    public static void post(SmsNumUpdateEvent smsNumUpdateEvent) {
        EventBusUtil.post(smsNumUpdateEvent);
    }
}
