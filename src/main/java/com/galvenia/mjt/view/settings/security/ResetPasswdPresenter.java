/*
 * Presenter for the reset-password screen that only keeps the view it was given; no logic.
 */
package com.galvenia.mjt.view.settings.security;

import com.galvenia.librarycommonui.presenter.BasePresenter;

class ResetPasswdPresenter
    extends BasePresenter
{
    private IResetPasswdView iResetPasswdView;

    public ResetPasswdPresenter(IResetPasswdView iResetPasswdView)
    {
        this.iResetPasswdView = iResetPasswdView;
    }
}
