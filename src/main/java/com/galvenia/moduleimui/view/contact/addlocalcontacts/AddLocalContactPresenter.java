/*
 * Presenter that keeps the IAddLocalContact instance passed to its constructor and adds nothing
 * else to BasePresenter.
 */
package com.galvenia.moduleimui.view.contact.addlocalcontacts;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class AddLocalContactPresenter extends BasePresenter {
    private IAddLocalContact iAddLocalContact;
    public AddLocalContactPresenter(IAddLocalContact iAddLocalContact){
        this.iAddLocalContact = iAddLocalContact;
    }
}
