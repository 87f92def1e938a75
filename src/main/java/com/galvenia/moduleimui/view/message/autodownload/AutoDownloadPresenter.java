/*
 * Presenter for the auto-download screen; it only stores the view it is given and adds nothing to
 * BasePresenter.
 */
package com.galvenia.moduleimui.view.message.autodownload;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class AutoDownloadPresenter extends BasePresenter {
    private IAutoDownloadView iAutoDownloadView;

    public AutoDownloadPresenter(IAutoDownloadView iAutoDownloadView) {
        super();
        this.iAutoDownloadView = iAutoDownloadView;
    }
}
