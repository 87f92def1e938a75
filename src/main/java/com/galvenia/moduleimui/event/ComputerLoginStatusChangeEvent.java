/*
 * Event that reports whether the computer login is now active (true) or not. The post method
 * passes it to EventBusUtil.post, and subscribers read the state through isLogin.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class ComputerLoginStatusChangeEvent {

    private boolean isLogin;

    public ComputerLoginStatusChangeEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public static void post(ComputerLoginStatusChangeEvent computerLoginStatusChangeEvent) {
        EventBusUtil.post(computerLoginStatusChangeEvent);
    }

}
