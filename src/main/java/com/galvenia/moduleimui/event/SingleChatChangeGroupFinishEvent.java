/*
 * Empty marker event; unlike the other events here, it has no static post method.
 */
package com.galvenia.moduleimui.event;

public class SingleChatChangeGroupFinishEvent {

    public SingleChatChangeGroupFinishEvent() {
    }
}
