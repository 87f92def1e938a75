/*
 * Presenter for the main view; it only keeps the view it was constructed with.
 */
package com.galvenia.mjt.view.main;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class MainPresenter extends BasePresenter {
    private IMainView iMainView;

    public MainPresenter(IMainView iMainView) {
        this.iMainView = iMainView;
    }

}
