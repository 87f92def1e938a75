/*
 * Presenter for the photo preview screen; it only stores the view it is given and adds nothing
 * else.
 */
package com.galvenia.modulegallery.previewphotos;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class PreviewPhotosPresenter extends BasePresenter {

    private IPreviewPhotosView iPreviewPhotosView;

    public PreviewPhotosPresenter(IPreviewPhotosView iPreviewPhotosView) {
        this.iPreviewPhotosView = iPreviewPhotosView;
    }
}
