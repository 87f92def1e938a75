/*
 * Presenter that holds the video view it is given and declares no methods of its own.
 */
package com.galvenia.moduleimui.view.message.chat.video;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class VideoPresenter extends BasePresenter {
    private IVideoView iVideoView;

    public VideoPresenter(IVideoView iVideoView) {
        this.iVideoView = iVideoView;
    }
}
