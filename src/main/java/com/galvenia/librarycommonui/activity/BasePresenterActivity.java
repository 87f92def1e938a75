package com.galvenia.librarycommonui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galvenia.librarycommonui.presenter.BasePresenter;

/**
 * BaseActivity with a presenter (MVP). setPresenter runs before BaseActivity.onCreate, so the
 * presenter is already there in handleBundle and init.
 */
public abstract class BasePresenterActivity<P extends BasePresenter> extends BaseActivity {

    /**
     * Public, because helper classes of a screen (e.g. its click listeners) read it too.
     */
    public P presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setPresenter();
        super.onCreate(savedInstanceState);
    }

    protected abstract void setPresenter();
}
