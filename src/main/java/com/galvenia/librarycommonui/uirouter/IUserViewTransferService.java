/*
 * Supplies one embeddable BaseFragment and declares two navigations starting from an Activity.
 */
package com.galvenia.librarycommonui.uirouter;

import android.app.Activity;

import com.galvenia.librarycommonui.fragment.BaseFragment;

public interface IUserViewTransferService {

    BaseFragment getMineFragment();

    void transferToLoginView(Activity from);

    void transferToInfoView(Activity from);

}
