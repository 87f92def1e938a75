package com.galvenia.mjt.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.mjt.shortcutbadger.impl.SphoneBadger;

/**
 * Shows the unread count on the launcher icon. The count goes to the app's launcher component
 * through the one badger the app has (SphoneBadger).
 */
public final class ShortcutBadger {

    private static final String TAG = "ShortcutBadger";

    private static final Badger BADGER = new SphoneBadger();

    private ShortcutBadger() {
    }

    /**
     * True when the badge was sent; a failure is only logged.
     */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            applyCountOrThrow(context, badgeCount);
            return true;
        } catch (ShortcutBadgeException e) {
            Applog.systemOut(TAG + " unable to apply badge: " + e.getMessage());
            return false;
        }
    }

    /**
     * A count of 0 takes the badge away.
     */
    public static boolean removeCount(Context context) {
        return applyCount(context, 0);
    }

    private static void applyCountOrThrow(Context context, int badgeCount) throws ShortcutBadgeException {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            throw new ShortcutBadgeException("Unable to find launch intent for package " + context.getPackageName());
        }
        ComponentName componentName = launchIntent.getComponent();
        try {
            BADGER.executeBadge(context, componentName, badgeCount);
        } catch (ShortcutBadgeException e) {
            throw e;
        } catch (Exception e) {
            throw new ShortcutBadgeException("Unable to execute badge", e);
        }
    }
}
