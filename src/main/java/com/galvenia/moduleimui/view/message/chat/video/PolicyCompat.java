/*
 * Builds an Android Window through reflection on internal platform classes. createWindow first
 * calls the public one-argument Context constructor of PhoneWindow; if that throws, it falls back
 * to the static PolicyManager.makeNewWindow. Each helper wraps any failure in a RuntimeException,
 * so a caller sees an exception only when both routes fail.
 */
package com.galvenia.moduleimui.view.message.chat.video;

import android.content.Context;
import android.view.Window;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PolicyCompat {

    private static final String POLICY_MANAGER_CLASS_NAME = "com.android.internal.policy.PolicyManager";
    private static final String PHONE_WINDOW_CLASS_NAME = "com.android.internal.policy.PhoneWindow";

    /**
     * Static-only helper, so it is never instantiated.
     */
    private PolicyCompat() {
    }

    /**
     * Reflectively creates {@link com.android.internal.policy.PhoneWindow}.
     */
    @SuppressWarnings("unchecked")
    private static Window createPhoneWindow(Context context) {
        try {
            Class c = Class.forName(PHONE_WINDOW_CLASS_NAME);
            // getConstructor finds only a public constructor taking exactly a Context; anything
            // else raises NoSuchMethodException, which the generic catch wraps.
            Constructor constructor = c.getConstructor(Context.class);
            return (Window) constructor.newInstance(context);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(PHONE_WINDOW_CLASS_NAME + " could not be loaded", e);
        } catch (Exception e) {
            throw new RuntimeException(PHONE_WINDOW_CLASS_NAME
                    + " class could not be instantiated", e);
        }
    }

    /**
     * If reflective access to the PhoneWindow class fails, use the
     * PolicyManager to create the new object.
     */
    @SuppressWarnings("unchecked")
    private static Window makeNewWindow(Context context) {
        try {
            Class c = Class.forName(POLICY_MANAGER_CLASS_NAME);
            Method method = c.getMethod("makeNewWindow", Context.class);
            // The receiver is null, so this works only if makeNewWindow is static; errors thrown
            // inside it arrive as InvocationTargetException and are wrapped by the generic catch.
            return (Window) method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(POLICY_MANAGER_CLASS_NAME + " could not be loaded", e);
        } catch (Exception e) {
            throw new RuntimeException(POLICY_MANAGER_CLASS_NAME
                    + ".makeNewWindow could not be invoked", e);
        }
    }

    public static Window createWindow(Context context) {
        Window window;
        try {
            // A RuntimeException from the first route is swallowed here; a failure in the fallback
            // is not caught and reaches the caller.
            window = createPhoneWindow(context);
        } catch (Exception e) {
            window = makeNewWindow(context);
        }
        return window;
    }
}
