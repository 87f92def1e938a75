/*
 * Marker view interface for the QR preview screen; it declares no methods.
 */
package com.galvenia.modulegallery.userqrcodepreview;

public interface IUserQRCodePreviewView {

}
