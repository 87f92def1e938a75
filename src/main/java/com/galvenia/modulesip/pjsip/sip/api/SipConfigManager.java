/*
 * Reads SIP settings statically: each call builds a new PreferencesProviderWrapper on the given
 * context and asks it for one value, keeping no state between calls.
 */
package com.galvenia.modulesip.pjsip.sip.api;

import android.content.Context;

import com.galvenia.modulesip.pjsip.sip.utils.PreferencesProviderWrapper;

/**
 * Static reads of the SIP stack's settings (see PreferencesProviderWrapper).
 */
public class SipConfigManager {

    /**
     * Private so the class is used only through its static methods.
     */
    private SipConfigManager() {
    }

    public static int getPreferenceIntegerValue(Context context, String key, int defaultValue) {
        return new PreferencesProviderWrapper(context).getPreferenceIntegerValue(key, defaultValue);
    }

    /**
     * 0 when the setting is not stored.
     */
    public static int getPreferenceIntegerValue(Context context, String key) {
        return getPreferenceIntegerValue(context, key, 0);
    }

    public static boolean getPreferenceBooleanValue(Context context, String key, boolean defaultValue) {
        return new PreferencesProviderWrapper(context).getPreferenceBooleanValue(key, defaultValue);
    }
}
