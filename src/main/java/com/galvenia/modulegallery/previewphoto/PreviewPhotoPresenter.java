/*
 * Presenter for the photo preview; it only keeps the view it was built with and adds no behaviour.
 */
package com.galvenia.modulegallery.previewphoto;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class PreviewPhotoPresenter extends BasePresenter {

    private IPreviewPhotoView iPreviewPhotoView;

    public PreviewPhotoPresenter(IPreviewPhotoView previewPhotoView) {
        iPreviewPhotoView = previewPhotoView;
    }
}
