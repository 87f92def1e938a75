/*
 * Declares navigations from an Activity to several app-level screens, plus one method that builds
 * a PendingIntent from a Context instead of navigating. An implementation is registered through
 * UIRouterManager.registerAppViewTransferService.
 */
package com.galvenia.librarycommonui.uirouter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

public interface IAppViewTransferService {

    void transferToMainView(Activity from);

    void transferToMainForChat(Activity from, String target, String targetName, String nickname);

    void transferToSettingsView(Activity from);

    void transferToSplashView(Activity from);

    PendingIntent getToMainForChatIntent(Context context, String target, String targetName);

}
