/*
 * Presenter for the about screen; it keeps the view it was built with and adds nothing to
 * BasePresenter.
 */
package com.galvenia.mjt.view.settings.aboutus;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class AboutUsPresenter extends BasePresenter {

    private IAboutUsView iAboutUsView;

    public AboutUsPresenter(IAboutUsView iAboutUsView) {
        this.iAboutUsView = iAboutUsView;
    }

}
