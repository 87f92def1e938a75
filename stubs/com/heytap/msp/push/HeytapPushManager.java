// Stand-in for the OPPO/HeyTap push SDK (com.heytap.msp.push), not served from Maven Central; push is not supported on this host, so nothing is registered or received.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/** Entry point of the push SDK. isSupportPush() answers false, and register does nothing. */
public class HeytapPushManager {
    private HeytapPushManager() {
    }

    public static void init(Context context, boolean needLog) {
        // Nothing to set up.
    }

    /** False: this host has no OPPO push service. */
    public static boolean isSupportPush() {
        return false;
    }

    /** Push is unsupported here, so no registration is made and the callback is never called. */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
    }

    public static void requestNotificationPermission() {
        // No permission prompt.
    }
}
