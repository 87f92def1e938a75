/*
 * Empty view contract that PreviewPhotosActivity implements and PreviewPhotosPresenter holds.
 */
package com.galvenia.modulegallery.previewphotos;

public interface IPreviewPhotosView {
}
