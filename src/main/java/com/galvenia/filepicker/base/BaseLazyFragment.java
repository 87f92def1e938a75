/*
 * Defers a subclass's loading until its view has been created and setUserVisibleHint(true) has
 * arrived, in either order. Both callbacks go through loadData, so lazyData runs once per created
 * view. If no visible hint ever arrives, lazyData never runs.
 */
package com.galvenia.filepicker.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * des: 懒加载Fragment
 */

public abstract class BaseLazyFragment extends Fragment {

    protected boolean isVisible;
    public boolean isPrepared;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            loadData();

        } else {
            isVisible = false;
        }
    }

    private void loadData() {
        if (isPrepared && isVisible) {
            isPrepared = false; //防止多次加载
            lazyData();
        }
    }

    protected abstract void lazyData();

}
