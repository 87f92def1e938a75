package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Contacts changed (a friend added, deleted, renamed, a request answered): the contact screens
 * reload. With a remark name, the contact with that phone number was given it.
 */
public class CardUIUpdateEvent {

    private String remarkName;
    private String phone;

    public CardUIUpdateEvent() {
    }

    public CardUIUpdateEvent(String remarkName, String phone) {
        this.remarkName = remarkName;
        this.phone = phone;
    }

    public static void post(CardUIUpdateEvent event) {
        EventBusUtil.post(event);
    }
}
