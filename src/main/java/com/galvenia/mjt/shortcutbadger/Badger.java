package com.galvenia.mjt.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Defines what a concrete launcher badge service needs to implement
 */
public interface Badger {
    /**
     * Pushes badgeCount to the launcher badge of componentName. Failures are signalled with
     * ShortcutBadgeException.
     */
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportLaunchers();
}
