/*
 * Keeps a reference to its add-friend view and has no other behaviour.
 */
package com.galvenia.moduleimui.view.contact.addfriends;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class AddFriendPresenter extends BasePresenter {

    private IAddFriendView iAddFriendView;

    public AddFriendPresenter(IAddFriendView iAddFriendView) {
        this.iAddFriendView = iAddFriendView;
    }
}
