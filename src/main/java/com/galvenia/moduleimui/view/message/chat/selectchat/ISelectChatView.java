/*
 * Marker interface for the chat-selection screen's view; it declares no methods.
 */
package com.galvenia.moduleimui.view.message.chat.selectchat;

public interface ISelectChatView
{

}
