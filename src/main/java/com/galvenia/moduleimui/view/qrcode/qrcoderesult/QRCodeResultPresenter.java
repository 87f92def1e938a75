/*
 * Presenter for the QR result screen; it keeps only the view it was built with and adds no
 * behaviour.
 */
package com.galvenia.moduleimui.view.qrcode.qrcoderesult;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class QRCodeResultPresenter extends BasePresenter {
    private IQRCodeResultView iqrCodeResultView;

    public QRCodeResultPresenter(IQRCodeResultView iqrCodeResultView) {
        this.iqrCodeResultView = iqrCodeResultView;
    }
}
