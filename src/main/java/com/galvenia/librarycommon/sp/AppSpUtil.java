/*
 * Lazily created singleton that stores the device id under "device_id" in the "app" preferences
 * file. getDeviceId returns null until setDeviceId has run.
 */
package com.galvenia.librarycommon.sp;

public class AppSpUtil {
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile AppSpUtil instanse;
    private SPUtils spUtils;

    /**
     * LibraryCommonManager.appContext must already be set, because SPUtils reads it when the first
     * instance is made.
     */
    private AppSpUtil() {
        spUtils = new SPUtils(SPManager.APP_SP_NAME);
    }

    public static AppSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (AppSpUtil.class) {
                if (instanse == null) {
                    instanse = new AppSpUtil();
                }
            }
        }
        return instanse;
    }

    public void setDeviceId(String deviceId) {
        spUtils.put(KEY_DEVICE_ID, deviceId);
    }

    public String getDeviceId(){
        return spUtils.getString(KEY_DEVICE_ID, null);
    }
}
