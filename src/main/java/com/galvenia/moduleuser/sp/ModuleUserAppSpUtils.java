/*
 * Persists the last version-check date as a long in the app-wide preference file named by
 * SPManager.APP_SP_NAME, through one lazily created shared instance.
 */
package com.galvenia.moduleuser.sp;

import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;

public class ModuleUserAppSpUtils {
    private static final String KEY_VERSION_CHEKC_DATE = "version_check_date";

    private static volatile ModuleUserAppSpUtils instanse;

    /**
     * Double-checked locking; the volatile field makes the second null check see a fully built
     * instance.
     */
    public static ModuleUserAppSpUtils getInstanse() {
        if (instanse == null) {
            synchronized (ModuleUserAppSpUtils.class) {
                if (instanse == null) {
                    instanse = new ModuleUserAppSpUtils();
                }
            }
        }
        return instanse;
    }

    private SPUtils spUtils;

    private ModuleUserAppSpUtils() {
        spUtils = new SPUtils(SPManager.APP_SP_NAME);
    }

    public void setVersionCheckDate(long date) {
        spUtils.put(KEY_VERSION_CHEKC_DATE, date);
    }

    /**
     * Returns 0 when no date has been stored yet.
     */
    public long getVersionCheckData() {
        return spUtils.getLong(KEY_VERSION_CHEKC_DATE, 0L);
    }

}
