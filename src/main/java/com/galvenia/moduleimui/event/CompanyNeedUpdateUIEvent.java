/*
 * Event with no fields that signals a company UI refresh, sent through EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class CompanyNeedUpdateUIEvent {

    public static void post(CompanyNeedUpdateUIEvent companyNeedUpdateUIEvent){
        EventBusUtil.post(companyNeedUpdateUIEvent);
    }

}
