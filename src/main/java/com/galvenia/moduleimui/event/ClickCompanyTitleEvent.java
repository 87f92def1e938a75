/*
 * Event for a tap on a company title, carrying the group and its index. Only the static post
 * method delivers it, through EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.CompanyGroup;

public class ClickCompanyTitleEvent {

    /**
     * Stored as given, with no range check, so the caller's index reaches subscribers unchanged.
     */
    private int groupIndex;
    private CompanyGroup companyGroup;

    public ClickCompanyTitleEvent(int groupIndex, CompanyGroup companyGroup) {
        this.groupIndex = groupIndex;
        this.companyGroup = companyGroup;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public CompanyGroup getCompanyGroup() {
        return companyGroup;
    }

    public static void post(ClickCompanyTitleEvent clickCompanyTitleEvent) {
        EventBusUtil.post(clickCompanyTitleEvent);
    }

}
