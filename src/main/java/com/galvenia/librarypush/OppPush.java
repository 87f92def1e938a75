/*
 * Registers with the HeyTap push service and relays the registration token through one shared
 * callback object, which otherwise only logs the status results it receives.
 */
package com.galvenia.librarypush;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

public class OppPush {
    private final static String TAG = "OppPush";

    /**
     * Held statically so the same instance serves every register call.
     */
    private static ICallBackResultService resultCallback = new ICallBackResultService() {

        @Override
        public void onRegister(int code, String token) {
            // Forwards the token whenever a listener is set, without looking at code.
            if (LibraryPushManager.pushListener != null) {
                LibraryPushManager.pushListener.onRegisterSuccess(token);
            }
            Log.i(TAG, "onRegister code:" + code + "  token:" + token);
        }

        @Override
        public void onUnRegister(int code) {
            Log.i(TAG, "onUnRegister code:" + code);
        }

        @Override
        public void onSetPushTime(int code, String s) {

        }

        @Override
        public void onGetPushStatus(int code, int status) {
            Log.i(TAG, "onGetPushStatus code:" + code + " status:" + status);
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            Log.i(TAG, "onGetNotificationStatus code:" + code + " status:" + status);
        }
    };

    /**
     * Initializes the HeyTap manager before registering; any exception from either step is caught
     * and logged, so the caller continues without a token and no failure reaches the listener.
     */
    public static void register(Context context) {
        try {
            HeytapPushManager.init(context, true);
            Log.i(TAG, "register opple push:" + HeytapPushManager.isSupportPush());
            HeytapPushManager.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", resultCallback);
        } catch (Exception e) {
            Log.e(TAG, " opple register error msg:" + e.getMessage());
        }
    }
}
