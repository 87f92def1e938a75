/*
 * Subclasses supply the layout id and the handleArguments, init and destroy hooks; the lifecycle
 * overrides here call them, so a subclass does not override these callbacks itself.
 */
package com.galvenia.librarycommonui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base: handleArguments in onCreate, the layout of getContentViewID as rootView, init once
 * the view is created and destroy when it goes away.
 */
public abstract class BaseFragment extends Fragment implements IBaseView {

    protected View rootView;
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read after super.onAttach, so the host is available to subclasses from onCreate on.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getContentViewID(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs once the view exists, so it can look up children of rootView; after each
        // recreated view it runs again.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroy();
    }
}
