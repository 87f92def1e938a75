// Stand-in for the MTA analytics SDK (com.tencent.stat), not served from Maven Central; the service is discontinued, so nothing is sent.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/** Event tracking entry point. Events are only logged (when debug is on), never recorded or sent. */
public class StatService {
    private static final String TAG = "StatService";

    private StatService() {
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        if (StatConfig.isDebugEnable()) {
            Log.d(TAG, "trackCustomEvent (not sent): " + eventId);
        }
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
        // Nothing to track: page views are not reported.
    }
}
