/*
 * Declares an empty interface with no methods for implementers to satisfy.
 */
package com.galvenia.moduleimui.view.message.chat.chatfile;

public interface IChatFileView {
}
