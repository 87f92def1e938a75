// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), not served from Maven Central; there is no MiPush service on this host, so nothing is registered or received.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Registration entry point. No registration is made, so no register result ever arrives. */
public class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
