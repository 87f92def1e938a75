/*
 * Declares the route path strings and navigation methods for the app's own screens;
 * AppViewTransferService implements it and hands these paths to ARouterUtils.
 */
package com.galvenia.mjt.service;

import android.app.Activity;

public interface IAppViewInternalTransferService {

    /**
     * Interface fields are implicitly public static final; each path starts and ends with a slash,
     * and settings screens sit under /app/settings/.
     */
    String GUIDE_VIEW_PATH = "/app/guide/";

    String MAIN_VIEW_PATH = "/app/main/";

    String SETTINGS_VIEW_PATH = "/app/settings/";

    String SETTINGS_NOTIFICATION_VIEW_PATH = "/app/settings/notification/";

    String SETTINGS_SOUND_VIEW_PATH = "/app/settings/sound/";

    String SETTINGS_RINGTONE_VIEW_PATH = "/app/settings/ringtone/";

    String SETTINGS_TEXTSIZE_VIEW_PATH = "/app/settings/textsize/";

    String SETTINGS_RESETPASSWD_VIEW_PATH = "/app/settings/resetpasswd/";

    String ABOUT_VIEW_PATH = "/app/about/";

    void transferToGuideView(Activity activity);

    void transferToSettingsNotificationView(Activity activity);

    void transferToSettingsSoundView(Activity activity);

    void transferToSettingsRingtoneView(Activity activity);

    void transferToSettingsTextSizeView(Activity activity);

    void transferToSettingsResetPasswd(Activity activity);

    void transferToAboutView(Activity activity);

    void transferToMainForRecreate(Activity activity);
}
