/*
 * Stores a per-user clear-message date as a long in the store named SPManager.USER_SP_NAME,
 * through a singleton created lazily with double-checked locking.
 */
package com.galvenia.mjt.sp;

import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;

public class FullUserSpUtil {

    private static final String KEY_CLEAR_MESSAGE_DATE = "clear_message_date";

    private static volatile FullUserSpUtil instanse = null;
    private SPUtils spUtils = new SPUtils(SPManager.USER_SP_NAME);

    private FullUserSpUtil() {
    }

    public static FullUserSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (FullUserSpUtil.class) {
                if (instanse == null) {
                    instanse = new FullUserSpUtil();
                }
            }
        }
        return instanse;
    }

    public void setClearMessageDate(long date) {
        spUtils.put(KEY_CLEAR_MESSAGE_DATE, date);
    }

    public long getClearMessageDate() {
        // Returns 0 when no date has been stored.
        return spUtils.getLong(KEY_CLEAR_MESSAGE_DATE, 0L);
    }

}
