/*
 * Callback for a message's status change, with a forwarding flag and message count.
 */
package com.galvenia.moduleim.message;

import com.galvenia.moduleim.bean.MMessage;

public interface IMessageStatusListener {
    void onMessageStatusChange(MMessage MMessage, boolean isFromForward, int messageCount);
}
