/*
 * Event for a tap on a company group entry, carrying the group and its index. Nothing is delivered
 * until the static post method hands it to EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.CompanyGroup;

public class ClickCompanyGroupEvent {

    /**
     * Stored exactly as the caller gives it, with no range check, so subscribers must validate it.
     */
    private int groupIndex;
    private CompanyGroup companyGroup;

    public ClickCompanyGroupEvent(int groupIndex, CompanyGroup companyGroup) {
        this.groupIndex = groupIndex;
        this.companyGroup = companyGroup;
    }

    public CompanyGroup getCompanyGroup() {
        return companyGroup;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public static void post(ClickCompanyGroupEvent clickCompanyGroupEvent) {
        EventBusUtil.post(clickCompanyGroupEvent);
    }

}
