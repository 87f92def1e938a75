/*
 * Presenter for the app-lock view that only holds the view passed to its constructor.
 */
package com.galvenia.moduleapplock.applock;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class AppLockPresenter extends BasePresenter {
    private IAppLockView iAppLockView;

    public AppLockPresenter(IAppLockView iAppLockView) {
        this.iAppLockView = iAppLockView;
    }
}
