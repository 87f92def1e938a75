/*
 * Receives broadcasts and, for ACTION_NOTIFICATION_CANCEL, posts an AutoStartNotificationEvent
 * that NotificationService handles by calling NotificationShow.aotoStartNotification.
 */
package com.galvenia.mjt.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvenia.libraryeventbus.event.AutoStartNotificationEvent;

public class NotificationCancelBroadcast extends BroadcastReceiver{

    public final static String ACTION_NOTIFICATION_CANCEL = "ACTION_NOTIFICATION_CANCEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored and nothing is posted.
        if (action.equals(ACTION_NOTIFICATION_CANCEL)){
            AutoStartNotificationEvent.post(new AutoStartNotificationEvent());
        }
    }

}
