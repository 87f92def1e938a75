package com.galvenia.mjt;

import android.content.Context;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of Umeng push under Robolectric: there is no push service to reach, so the
 * settings are dropped and registration fails the way it does on a phone that cannot reach the
 * vendor, which sends the app down its own failure path.
 */
@Implements(className = "com.umeng.message.PushAgent", isInAndroidSdk = false)
public class ShadowPushAgent {

    private static PushAgent instance;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    public static PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(PushAgent.class, ClassParameter.from(Context.class, context));
        }
        return instance;
    }

    @Implementation
    public void setEnableForground(Context context, boolean enable) {
    }

    @Implementation
    public void setNotificaitonOnForeground(boolean onForeground) {
    }

    @Implementation
    public void setMuteDurationSeconds(int seconds) {
    }

    @Implementation
    public void setResourcePackageName(String packageName) {
    }

    @Implementation
    public void setNotificationClickHandler(UHandler handler) {
    }

    @Implementation
    public void setMessageHandler(UHandler handler) {
    }

    @Implementation
    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("", "the push service cannot be reached");
    }
}
