/*
 * Empty view contract implemented by both preview activities and held by FireViewPresenter.
 */
package com.galvenia.moduleimui.view.message.chat.fireview;

public interface IFireView {
}
