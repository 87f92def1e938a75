/*
 * Presenter for both preview screens; it only keeps the IFireView given to its constructor.
 */
package com.galvenia.moduleimui.view.message.chat.fireview;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class FireViewPresenter extends BasePresenter {

    private IFireView iFileView;

    public FireViewPresenter(IFireView iFileView) {
        this.iFileView = iFileView;
    }
}
