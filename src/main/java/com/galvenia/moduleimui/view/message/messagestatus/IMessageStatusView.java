/*
 * Empty view contract handed to MessageStatusPresenter; it declares no methods.
 */
package com.galvenia.moduleimui.view.message.messagestatus;

public interface IMessageStatusView {

}
