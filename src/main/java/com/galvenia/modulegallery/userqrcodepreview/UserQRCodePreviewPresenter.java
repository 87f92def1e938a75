/*
 * Presenter for the QR preview screen; its constructor takes the view and does nothing else.
 */
package com.galvenia.modulegallery.userqrcodepreview;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class UserQRCodePreviewPresenter extends BasePresenter {

    private IUserQRCodePreviewView iUserQRCodePreviewView ;

    public UserQRCodePreviewPresenter(IUserQRCodePreviewView iUserQRCodePreviewView){

    }
}
