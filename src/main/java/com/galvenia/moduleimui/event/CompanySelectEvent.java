/*
 * Event that reports a selection change in the company list. It carries the new selected state
 * together with the group and the friend involved. It is sent by the static psot method, which
 * forwards to EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.Friend;

public class CompanySelectEvent {

    /**
     * The false initializer has no effect, because the only constructor always assigns this field.
     */
    private boolean isSelect = false;
    private CompanyGroup companyGroup;
    private Friend friend;



    public CompanySelectEvent(boolean isSelect, CompanyGroup companyGroup,Friend friend) {
        this.isSelect = isSelect;
        this.companyGroup = companyGroup;
        this.friend = friend;
    }


    public boolean isSelect() {
        return isSelect;
    }

    public CompanyGroup getCompanyGroup() {
        return companyGroup;
    }

    public Friend getFriend() {
        return friend;
    }

    public static void psot(CompanySelectEvent companySelectEvent) {
        EventBusUtil.post(companySelectEvent);
    }



}
