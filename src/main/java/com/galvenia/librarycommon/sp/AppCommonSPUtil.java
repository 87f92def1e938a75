/*
 * Lazily created singleton that keeps a text size level under "textsize_factor" in the shared
 * "app" preferences file, the same file AppSpUtil uses. An unset level reads as 1.
 */
package com.galvenia.librarycommon.sp;

public class AppCommonSPUtil {
    private static final String KEY_TEXTSIZE_LEVEL = "textsize_factor";
    private static volatile AppCommonSPUtil instanse;
    private SPUtils spUtils;

    private AppCommonSPUtil() {
        spUtils = new SPUtils(SPManager.APP_SP_NAME);
    }

    public static AppCommonSPUtil getInstanse() {
        if (instanse == null) {
            synchronized (AppCommonSPUtil.class) {
                if (instanse == null) {
                    instanse = new AppCommonSPUtil();
                }
            }
        }
        return instanse;
    }

    /**
     * Stored through apply, so the value can be read at once while the disk write happens later.
     */
    public void setTextSizeLevel(int textSizeLevel) {
        spUtils.put(KEY_TEXTSIZE_LEVEL, textSizeLevel);
    }

    public int getTextSizeLevel(){
        return spUtils.getInt(KEY_TEXTSIZE_LEVEL, 1);
    }
}
