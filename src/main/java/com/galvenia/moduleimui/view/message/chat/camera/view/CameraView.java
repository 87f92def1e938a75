/*
 * Callbacks a camera screen implements to switch record and confirm states, show captured media,
 * show tips and handle focus taps.
 */
package com.galvenia.moduleimui.view.message.chat.camera.view;

import android.graphics.Bitmap;

public interface CameraView {

  void resetState(int typeRecord);

  void confirmState(int typePicture);

  void showPicture(Bitmap bitmap, boolean isVertical);

  void playVideo(Bitmap firstFrame, String url);

  void stopVideo();

  void setTip(String tip);

  void startPreviewCallback();

  boolean handlerFoucs(float x, float y);
}
