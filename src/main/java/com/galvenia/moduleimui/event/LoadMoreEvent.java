/*
 * Event that asks for more entries under a company-view GroupInfo. The info is stored as given,
 * and post sends the event through EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduleimui.view.contact.company.GroupInfo;

public class LoadMoreEvent {

    private GroupInfo info;

    public LoadMoreEvent(GroupInfo info) {
        this.info = info;
    }

    public GroupInfo getGroupInfo() {
        return info;
    }

    public static void post(LoadMoreEvent loadMoreEvent){
        EventBusUtil.post(loadMoreEvent);
    }
}
