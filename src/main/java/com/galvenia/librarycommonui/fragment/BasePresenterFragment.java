/*
 * Wires a presenter into a fragment: the constructor has the subclass supply it, then the view
 * lifecycle drives it, with init after view creation and destroy on view teardown.
 */
package com.galvenia.librarycommonui.fragment;

import android.os.Bundle;
import android.view.View;

import com.galvenia.librarycommonui.presenter.BasePresenter;

/**
 * @类描述：Fragment基类，以MVP的方式组装
 */
public abstract class BasePresenterFragment<P extends BasePresenter> extends BaseFragment {

    protected P presenter;

    /**
     * setPresenter runs during construction, before subclass field initializers, so it must assign
     * presenter without relying on subclass fields, and presenter must be non-null by
     * onViewCreated.
     */
    public BasePresenterFragment() {
        setPresenter();
    }

    protected abstract void setPresenter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.destroy();
    }
}
