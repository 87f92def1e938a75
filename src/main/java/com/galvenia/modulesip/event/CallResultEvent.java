/*
 * Bundles an integer result with the callTo and domain strings and posts them together through
 * EventBusUtil. There are no setters, so subscribers see exactly the values given to the
 * constructor.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class CallResultEvent {
    private int result;
    private String callTo;
    private String domain;

    public CallResultEvent(int result, String callTo, String domain) {
        this.result = result;
        this.callTo = callTo;
        this.domain = domain;
    }

    public String getCallTo() {
        return callTo;
    }

    public String getDomain() {
        return domain;
    }

    public int getResult() {
        return result;
    }

    public static void post(CallResultEvent event) {
        EventBusUtil.post(event);
    }
}
