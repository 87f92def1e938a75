/*
 * Holds messages waiting to be processed in insertion order: enQueue appends, removeAll empties,
 * and getQueueMessages hands out the live backing list rather than a copy.
 */
package com.galvenia.moduleimui.message;

import com.galvenia.moduleim.bean.MMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDealQueue {
    /**
     * 需要处理的消息队列
     */
    private List<MMessage> msgQueue;

    public MessageDealQueue() {
        msgQueue = new ArrayList<>();
    }

    public List<MMessage> getQueueMessages() {
        return msgQueue;
    }

    public void enQueue(MMessage mMessage) {
        msgQueue.add(mMessage);
    }

    public void removeAll() {
        msgQueue.clear();
    }
}
