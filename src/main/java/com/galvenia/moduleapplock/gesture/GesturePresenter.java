/*
 * Presenter that only stores the gesture view it is given; adds nothing to BasePresenter.
 */
package com.galvenia.moduleapplock.gesture;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class GesturePresenter extends BasePresenter {
  private IGestureView iGestureView;

  public GesturePresenter(IGestureView iGestureView) {
    this.iGestureView = iGestureView;
  }
}
