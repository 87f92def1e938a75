package com.galvenia.librarycommonui.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor system (ROM) the phone runs, from the vendor's system property or the
 * manufacturer name.
 */
public class RomUtil {

    public static boolean isMiui() {
        return hasProp("ro.miui.ui.version.name") || isManufacturer("xiaomi");
    }

    public static boolean isEmui() {
        return hasProp("ro.build.version.emui") || isManufacturer("huawei");
    }

    public static boolean isOppo() {
        return hasProp("ro.build.version.opporom") || isManufacturer("oppo");
    }

    public static boolean isVivo() {
        return hasProp("ro.vivo.os.version") || isManufacturer("vivo");
    }

    public static boolean isSamsung() {
        return isManufacturer("samsung");
    }

    /**
     * Huawei's protected-apps page has a "clean up when locked" switch, which has to be off to
     * keep the app alive, where other systems have a switch that has to be on.
     */
    public static boolean isLockedClear() {
        return isEmui();
    }

    /**
     * The web guide covers the systems above; other phones have none.
     */
    public static boolean isGotoWebGuide() {
        return isMiui() || isEmui() || isOppo() || isVivo() || isSamsung();
    }

    private static boolean isManufacturer(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    private static boolean hasProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, key));
        } catch (Exception e) {
            return false;
        }
    }
}
