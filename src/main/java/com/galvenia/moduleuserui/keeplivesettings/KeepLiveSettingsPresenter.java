/*
 * Holds the keep-live settings view reference and adds no behavior beyond BasePresenter.
 */
package com.galvenia.moduleuserui.keeplivesettings;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class KeepLiveSettingsPresenter extends BasePresenter {
    private IKeepLiveSettingsView iKeepLiveSettingsView;

    public KeepLiveSettingsPresenter(IKeepLiveSettingsView iKeepLiveSettingsView) {
        this.iKeepLiveSettingsView = iKeepLiveSettingsView;
    }
}
