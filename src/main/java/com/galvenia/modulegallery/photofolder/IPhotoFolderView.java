/*
 * View side of the photo folder list, driven by PhotoFolderPresenter.
 */
package com.galvenia.modulegallery.photofolder;

/**
 * <p>
 * PhotoFolderAdapter对应的View接口
 */
public interface IPhotoFolderView {

    public boolean getIncludeVideo();

    public void updateUi();

    public void showLoading();

    public void hideLoading();
}
