/*
 * Lazily created singleton that stores whether a bracelet is bound, and its id, in the app-wide
 * shared-preferences file named by SPManager.APP_SP_NAME.
 */
package com.galvenia.moduleuserui.sp;

import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;

public class ModuleUserUIAppSpUtil {
    private static final String KEY_BOUND_BRACELET = "bound_bracelet";
    private static final String KEY_BOUND_BRACELET_ID = "bound_bracelet_id";
    /**
     * volatile together with the double check in getInstanse means that a thread skipping the lock
     * sees a fully constructed instance.
     */
    private static volatile ModuleUserUIAppSpUtil instanse;
    private SPUtils spUtils;

    private ModuleUserUIAppSpUtil() {
        spUtils = new SPUtils(SPManager.APP_SP_NAME);
    }

    public static ModuleUserUIAppSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (ModuleUserUIAppSpUtil.class) {
                if (instanse == null) {
                    instanse = new ModuleUserUIAppSpUtil();
                }
            }
        }
        return instanse;
    }

    public void setBoundBracelet(boolean bound) {
        spUtils.put(KEY_BOUND_BRACELET, bound);
    }

    public boolean getBoundBracelet() {
        // Returns false when nothing has been stored yet.
        return spUtils.getBoolean(KEY_BOUND_BRACELET, false);
    }

    public void setBoundBraceletId(String braceletId) {
        spUtils.put(KEY_BOUND_BRACELET_ID, braceletId);
    }

    public String getBoundBraceletId() {
        // Returns an empty string when no id has been stored.
        return spUtils.getString(KEY_BOUND_BRACELET_ID, "");
    }
}
