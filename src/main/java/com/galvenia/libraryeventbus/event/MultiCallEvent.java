/*
 * Wraps one MultiCallBean so a group call change can be sent through EventBusUtil.post, the plain
 * post rather than postSticky.
 */
package com.galvenia.libraryeventbus.event;

import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.MultiCallBean;

/**
 * A group call changed; the bean's type tells how.
 */
public class MultiCallEvent {

    private MultiCallBean multiCallBean;

    public MultiCallEvent(MultiCallBean multiCallBean) {
        // The bean is stored as given, not copied, so later changes to it are seen by subscribers.
        this.multiCallBean = multiCallBean;
    }

    public MultiCallBean getMultiCallBean() {
        return multiCallBean;
    }

    public static void post(MultiCallEvent event) {
        EventBusUtil.post(event);
    }
}
