/*
 * Holds one process-wide HashMap from string keys to long values, reached through a lazily created
 * singleton; callers read and write exemptMaps directly.
 */
package com.galvenia.librarycommon.helper;

import java.util.HashMap;

public class AppLockTempExempt {
    private static volatile AppLockTempExempt mInstance;

    public HashMap<String, Long> exemptMaps = new HashMap<>();

    private AppLockTempExempt() {}

    public static AppLockTempExempt getInstance() {
        if (mInstance == null) {
            synchronized (AppLockTempExempt.class) {
                if (mInstance == null) {
                    mInstance = new AppLockTempExempt();
                }
            }
        }
        return mInstance;
    }
}
