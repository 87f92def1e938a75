/*
 * Empty view contract held by the preview presenter; it declares no callbacks.
 */
package com.galvenia.modulegallery.previewphoto;

public interface IPreviewPhotoView {

}
