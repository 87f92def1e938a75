/*
 * Interface with no methods, used as the view type that FilePresenter holds.
 */
package com.galvenia.moduleimui.view.message.chat.file;

public interface IFileView {
}
