/*
 * Presenter for the download record screen; it stores the given view and adds nothing else.
 */
package com.galvenia.moduleimui.view.message.downloadrecord;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class DownloadRecordPresenter extends BasePresenter {

    private IDownloadRecordView iDownloadRecordView;
    public DownloadRecordPresenter(IDownloadRecordView iDownloadRecordView) {
        this.iDownloadRecordView=iDownloadRecordView;
    }
}
