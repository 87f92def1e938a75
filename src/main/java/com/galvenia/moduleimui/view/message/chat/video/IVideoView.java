/*
 * Empty view contract that VideoPlayActivity implements and VideoPresenter keeps a reference to.
 */
package com.galvenia.moduleimui.view.message.chat.video;

public interface IVideoView {

}
