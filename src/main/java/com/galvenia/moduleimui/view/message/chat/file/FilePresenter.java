/*
 * Presenter that only keeps the IFileView it was constructed with and adds no behaviour of its
 * own.
 */
package com.galvenia.moduleimui.view.message.chat.file;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class FilePresenter extends BasePresenter {

    private IFileView iFileView;

    public FilePresenter(IFileView iFileView){
        this.iFileView = iFileView;
    }
}
