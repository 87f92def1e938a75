/*
 * Wraps one named private SharedPreferences file with typed put and get overloads. The constructor
 * opens the file through LibraryCommonManager.appContext, which must already be set. Every write
 * ends in apply, so later reads in this process see the value at once while the disk write runs in
 * the background. Getters without a default return null for strings and sets, -1 for numbers and
 * false for booleans.
 */
package com.galvenia.librarycommon.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvenia.librarycommon.LibraryCommonManager;

import java.util.Map;
import java.util.Set;

/**
 * SPUtils是轻量级存储类,对sp操作的封装,底层实现是 sharedPreferences.
 */
public class SPUtils {
    private SharedPreferences sp;
    /**
     * One Editor is reused by every put, remove and clear, and each call applies its change right
     * away.
     */
    private SharedPreferences.Editor editor;

    public SPUtils(String name) {
        this.sp = LibraryCommonManager.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = sp.edit();
        editor.apply();
    }

    public void put(String key, String string) {
        editor.putString(key, string).apply();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultString) {
        return sp.getString(key, defaultString);
    }


    public void put(String key, int integer) {
        editor.putInt(key, integer).apply();
    }

    /**
     * A missing key also returns -1, so a stored -1 looks the same as an absent key; contains
     * tells them apart.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultInt) {
        return sp.getInt(key, defaultInt);
    }

    public void put(String key, long object) {
        editor.putLong(key, object).apply();
    }

    public long getLong(String key) {
        return getLong(key, -1L);
    }

    public long getLong(String key, long defaultLong) {
        return sp.getLong(key, defaultLong);
    }

    public void put(String key, float object) {
        editor.putFloat(key, object).apply();
    }

    public float getFloat(String key) {
        return getFloat(key, -1f);
    }

    public float getFloat(String key, float defaultFloat) {
        return sp.getFloat(key, defaultFloat);
    }

    public void put(String key, boolean object) {
        editor.putBoolean(key, object).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultBoolean) {
        return sp.getBoolean(key, defaultBoolean);
    }

    public void put(String key, Set<String> object) {
        editor.putStringSet(key, object).apply();
    }

    public Set<String> getStringSet(String key) {
        return getStringSet(key, null);
    }

    public Set<String> getStringSet(String key, Set<String> defaultSet) {
        return sp.getStringSet(key, defaultSet);
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    public void remove(String key) {
        editor.remove(key).apply();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    /**
     * Removes every key in this file, including keys set by other helpers that share the same
     * name, such as AppSpUtil and AppCommonSPUtil on "app".
     */
    public void clear() {
        editor.clear().apply();
    }
}
