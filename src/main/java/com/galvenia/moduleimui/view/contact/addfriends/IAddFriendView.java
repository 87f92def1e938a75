/*
 * View contract held by AddFriendPresenter; it declares no methods.
 */
package com.galvenia.moduleimui.view.contact.addfriends;

public interface IAddFriendView {
}
