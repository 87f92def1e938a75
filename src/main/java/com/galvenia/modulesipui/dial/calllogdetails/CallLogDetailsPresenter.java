/*
 * Holds the details view given to its constructor and adds no behavior beyond BasePresenter; the
 * activity creates it in setPresenter.
 */
package com.galvenia.modulesipui.dial.calllogdetails;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class CallLogDetailsPresenter extends BasePresenter {
    private ICallLogDetailsView callLogDetailsView;

    public CallLogDetailsPresenter(ICallLogDetailsView callLogDetailsView) {
        this.callLogDetailsView = callLogDetailsView;
    }


}
