/*
 * Presenter for the fingerprint screen. It only stores the view it receives, which
 * FingerPrintActivity supplies as itself.
 */
package com.galvenia.moduleapplock.fingerprint;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class FingerPrintPresentImpl extends BasePresenter implements FingerPrintContract.IFingerPrintPresenter{

    private FingerPrintContract.IFingerPrintView mFingerPrintView;
    public FingerPrintPresentImpl(FingerPrintContract.IFingerPrintView view) {
        this.mFingerPrintView = view;
    }

}
