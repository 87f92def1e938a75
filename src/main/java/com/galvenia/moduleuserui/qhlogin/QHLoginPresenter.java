/*
 * Presenter that only keeps the view given to its constructor and adds nothing beyond
 * BasePresenter.
 */
package com.galvenia.moduleuserui.qhlogin;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class QHLoginPresenter extends BasePresenter {

    private IQHLoginView iqhLoginView;

    public QHLoginPresenter(IQHLoginView iqhLoginView) {
        this.iqhLoginView = iqhLoginView;
    }

}
