/*
 * Event that carries the Friend whose company-list entry was tapped. The post method forwards it
 * to EventBusUtil.post, and getFriend returns the stored reference.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.Friend;

public class ClickCompanyUserEvent {

    private Friend friend;

    public ClickCompanyUserEvent(Friend friend) {
        this.friend = friend;
    }

    public Friend getFriend() {
        return friend;
    }

    public static void post(ClickCompanyUserEvent clickCompanyUserEvent){
        EventBusUtil.post(clickCompanyUserEvent);
    }

}
