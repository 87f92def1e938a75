package com.galvenia.mjt;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of the Umeng SDK under Robolectric (with {@link ShadowPushAgent}). The SDK
 * needs its native parts and the vendor's servers, and its class files carry no stack map frames
 * this JVM accepts, so the package is instrumented and its set-up does nothing here.
 *
 * <p>Use with {@code @Config(shadows = {ShadowUMConfigure.class, ShadowPushAgent.class},
 * instrumentedPackages = ShadowUMConfigure.INSTRUMENTED_PACKAGE)}.
 */
@Implements(className = "com.umeng.commonsdk.UMConfigure", isInAndroidSdk = false)
public class ShadowUMConfigure {

    public static final String INSTRUMENTED_PACKAGE = "com.umeng";

    @Implementation
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
