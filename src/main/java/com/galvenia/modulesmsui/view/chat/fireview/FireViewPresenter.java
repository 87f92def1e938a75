/*
 * Presenter for the burn preview screen; it only keeps the view it is given.
 */
package com.galvenia.modulesmsui.view.chat.fireview;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class FireViewPresenter extends BasePresenter {

    private IFireView iFileView;

    public FireViewPresenter(IFireView iFileView){
        this.iFileView = iFileView;
    }

}
