/*
 * Presenter lifecycle: BasePresenterFragment calls init after view creation, destroy on view
 * teardown.
 */
package com.galvenia.librarycommonui.presenter;

public interface IBasePresenter {

    void init();

    void destroy();

}
