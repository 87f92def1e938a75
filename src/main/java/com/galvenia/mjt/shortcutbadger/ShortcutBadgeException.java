/*
 * Checked exception carrying a message, and in the second constructor the underlying exception as
 * its cause.
 */
package com.galvenia.mjt.shortcutbadger;

/**
 * An exception that ShortcutBadger throws
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String error) {
        super(error);
    }

    public ShortcutBadgeException(String error, Exception cause) {
        super(error, cause);
    }
}
