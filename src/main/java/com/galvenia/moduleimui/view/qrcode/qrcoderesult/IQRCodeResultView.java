/*
 * Empty view contract that the QR result screen implements for its presenter.
 */
package com.galvenia.moduleimui.view.qrcode.qrcoderesult;

public interface IQRCodeResultView {
}
