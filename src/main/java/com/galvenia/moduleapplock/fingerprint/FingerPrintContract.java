/*
 * Groups the view and presenter interfaces of the fingerprint screen; the view must be able to
 * open the fingerprint prompt.
 */
package com.galvenia.moduleapplock.fingerprint;

public class FingerPrintContract {

    interface IFingerPrintView {
        void showFingerPrintDialog();
    }

    interface IFingerPrintPresenter {

    }
}
