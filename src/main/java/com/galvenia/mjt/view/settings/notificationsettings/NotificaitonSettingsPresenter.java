/*
 * Presenter for notification settings that only stores the view passed to its constructor; it adds
 * no behaviour to BasePresenter.
 */
package com.galvenia.mjt.view.settings.notificationsettings;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class NotificaitonSettingsPresenter extends BasePresenter {

    private INotificationSettingsView iNotificationSettingsView;

    public NotificaitonSettingsPresenter(INotificationSettingsView iNotificationSettingsView) {
        this.iNotificationSettingsView = iNotificationSettingsView;
    }
}
