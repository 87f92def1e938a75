/*
 * Callbacks for multi-party call messages: a refresh of all calls, or one call bean with its
 * message.
 */
package com.galvenia.moduleim.message;

import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.moduleim.bean.MMessage;

public interface IMultiCallMessageReceiverListener {
    void onUpdateAllCalls();
    void onReceiver(MultiCallBean multiCallBean, MMessage mMessage);
}
