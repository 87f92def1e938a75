package com.galvenia.modulesip.pjsip.sip.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SIP stack's own settings (headset_action, micro_source, play_waittone_on_hold), kept in a
 * preferences file of their own. Nothing in the app writes them, so the defaults apply.
 */
public class PreferencesProviderWrapper {

    private static final String PREFS_NAME = "sip_config";

    private final SharedPreferences prefs;

    public PreferencesProviderWrapper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getPreferenceIntegerValue(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
