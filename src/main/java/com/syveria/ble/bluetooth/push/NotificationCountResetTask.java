/*
 * A timer task that ends a MyNotificationService rate-limit window. Under the service's lock it
 * cancels and drops the service's Timer and sets count back to 0, so the next matching
 * notification pushes again.
 */
package com.syveria.ble.bluetooth.push;

import android.util.Log;

import java.util.TimerTask;

final class NotificationCountResetTask extends TimerTask {
    final MyNotificationService service;

    NotificationCountResetTask(MyNotificationService s) {
        service = s;
    }

    @Override
    public final void run() {
        Log.i("", "SSSSSSS");
        synchronized (service) {
            if(service.resetTimer != null) {
                service.resetTimer.cancel();
                service.resetTimer = null;
            }
            service.count = 0;
        }
    }
}
