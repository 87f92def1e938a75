/*
 * No-op presenter; subclasses override only the lifecycle hooks they need.
 */
package com.galvenia.librarycommonui.presenter;

public class BasePresenter implements IBasePresenter {

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }
}
