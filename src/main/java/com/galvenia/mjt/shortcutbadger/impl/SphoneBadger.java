/*
 * Reports a launcher unread count by sending one broadcast that carries the target component and
 * the count as extras; it keeps no state between calls.
 */
package com.galvenia.mjt.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galvenia.mjt.shortcutbadger.Badger;
import com.galvenia.mjt.shortcutbadger.ShortcutBadgeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Badger that announces the unread count by broadcast, for the given launcher component.
 */
public class SphoneBadger implements Badger {

    private static final ComponentName DEFAULT_CNAME = new ComponentName("com.galvenia.mjt",
            "com.galvenia.mjt.module.main.MJTMainActivity");
    private static final String ACTION_UNREAD_CHANGED = "com.sprd.action.UNREAD_CHANGED";
    private static final String EXTRA_UNREAD_NUMBER = "com.sprd.intent.extra.UNREAD_NUMBER";
    private static final String EXTRA_UNREAD_COMPONENT = "com.sprd.intent.extra.UNREAD_COMPONENT";

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
        Intent intent = new Intent(ACTION_UNREAD_CHANGED);
        // flattenToShortString writes the component as package/class, shortening the class to a
        // leading dot when it is in the same package.
        intent.putExtra(EXTRA_UNREAD_COMPONENT, componentName.flattenToShortString());
        intent.putExtra(EXTRA_UNREAD_NUMBER, badgeCount);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // The list has initial capacity 0 and stays empty, so no launcher package is named as
        // supported.
        return new ArrayList<>(0);
    }
}
