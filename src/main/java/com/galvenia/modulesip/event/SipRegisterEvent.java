/*
 * Carries a single integer code, fixed at construction, through EventBusUtil to subscribers of
 * this event type.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**SIP注册结果事件
 */

public class SipRegisterEvent {
    private int code;

    public SipRegisterEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static void post(SipRegisterEvent event) {
        EventBusUtil.post(event);
    }

}
