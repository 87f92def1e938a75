/*
 * Moves the user between app screens. Most methods pass a route path constant, inherited from
 * IAppViewInternalTransferService, to ARouterUtils.transfer, and the main-screen routes add a
 * Bundle and a true flag. The splash route instead clears the application's tracked activities and
 * starts SplashActivity with an explicit Intent. getToMainForChatIntent builds a PendingIntent for
 * MainActivity using the same chat extra keys as transferToMainForChat.
 */
package com.galvenia.mjt.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvenia.librarycommonui.uirouter.IAppViewTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;
import com.galvenia.mjt.MjtApplication;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.mjt.view.others.SplashActivity;

public class AppViewTransferService implements IAppViewInternalTransferService, IAppViewTransferService {

    @Override
    public void transferToSplashView(Activity activity) {
        // Clears the application's activity list before the splash screen starts.
        MjtApplication.app.clearActivitys();
        Intent intent = new Intent(activity, SplashActivity.class);
        // NEW_TASK lets the start work from any task, and CLEAR_TOP finishes any activities
        // stacked above an existing SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void transferToGuideView(Activity activity) {
        ARouterUtils.transfer(activity, AppViewTransferService.GUIDE_VIEW_PATH);
    }

    @Override
    public void transferToMainView(Activity activity) {
        ARouterUtils.transfer(activity, AppViewTransferService.MAIN_VIEW_PATH, null, true);
    }

    @Override
    public void transferToMainForChat(Activity activity, String mapid, String mapdomain, String msg_packetId) {
        // Uses the same three chat keys as getToMainForChatIntent, plus the message packet id,
        // which only this route sends.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_to_chat", true);
        bundle.putString("key_user_id", mapid);
        bundle.putString("key_user_domain", mapdomain);
        bundle.putString("key_message_packet_id", msg_packetId);
        ARouterUtils.transfer(activity, AppViewTransferService.MAIN_VIEW_PATH, bundle, true);
    }

    @Override
    public void transferToSettingsView(Activity activity) {
        ARouterUtils.transfer(activity, AppViewTransferService.SETTINGS_VIEW_PATH);
    }

    @Override
    public void transferToSettingsNotificationView(Activity activity) {
        ARouterUtils.transfer(activity, AppViewTransferService.SETTINGS_NOTIFICATION_VIEW_PATH);
    }

    @Override
    public void transferToSettingsSoundView(Activity activity) {
        ARouterUtils.transfer(activity, AppViewTransferService.SETTINGS_SOUND_VIEW_PATH);
    }

    @Override
    public void transferToSettingsRingtoneView(Activity activity) {
        ARouterUtils.transfer(activity, AppViewTransferService.SETTINGS_RINGTONE_VIEW_PATH);
    }

    @Override
    public void transferToAboutView(Activity activity) {
        ARouterUtils.transfer(activity, AppViewTransferService.ABOUT_VIEW_PATH);
    }

    @Override
    public PendingIntent getToMainForChatIntent(Context context, String mapid, String mapdomain) {
        // Targets MainActivity directly rather than going through a route path.
        Intent chat_tab_intent = new Intent(context, MainActivity.class);
        chat_tab_intent.putExtra("key_to_chat", true);
        chat_tab_intent.putExtra("key_user_id", mapid);
        chat_tab_intent.putExtra("key_user_domain", mapdomain);
        // Request code is always 0 and these intents differ only in extras, so repeated calls
        // share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest
        // mapid and mapdomain.
        return PendingIntent.getActivity(context, 0, chat_tab_intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void transferToSettingsTextSizeView(Activity activity) {
        ARouterUtils.transfer(activity, SETTINGS_TEXTSIZE_VIEW_PATH);
    }

    @Override
    public void transferToSettingsResetPasswd(Activity activity) {
        ARouterUtils.transfer(activity, SETTINGS_RESETPASSWD_VIEW_PATH);
    }

    @Override
    public void transferToMainForRecreate(Activity activity) {
        Bundle bundle = new Bundle();
        // Only the recreate flag is sent; no chat keys are set on this path.
        bundle.putBoolean("key_to_recreate", true);
        ARouterUtils.transfer(activity, AppViewTransferService.MAIN_VIEW_PATH, bundle, true);
    }
}
