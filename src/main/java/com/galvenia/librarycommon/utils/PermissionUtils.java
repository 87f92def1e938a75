/*
 * Checks two system states for the running app: whether it may draw overlay windows, and whether
 * it is exempt from battery optimization. The overlay check depends on the SDK level: below 19 it
 * reports true, from 19 to 22 it calls AppOpsManager.checkOp by reflection, and from 23 it uses
 * Settings.canDrawOverlays.
 */
package com.galvenia.librarycommon.utils;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtils {

    /** 检查是否有悬浮窗权限 */
    public static boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        if (Build.VERSION.SDK_INT < 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Field declaredField = clazz.getDeclaredField("APP_OPS_SERVICE");
                declaredField.setAccessible(true);
                // The field is static, so the object argument to get is ignored; a value that is
                // not a String ends the check with false.
                Object object = declaredField.get(clazz);
                if (!(object instanceof String)) {
                    return false;
                }
                String str = (String) object;
                object = clazz.getMethod("getSystemService", String.class).invoke(context, str);
                Class<?> clazarr = Class.forName("android.app.AppOpsManager");
                Field declaredField2 = clazarr.getDeclaredField("MODE_ALLOWED");
                declaredField2.setAccessible(true);
                // 24 为悬浮窗权限对应的 op
                Method m = clazarr.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                // The op result for the calling uid is compared with MODE_ALLOWED, which is read
                // by reflection below; any reflection failure falls through to the false after the
                // catch.
                object = m.invoke(object, 24, Binder.getCallingUid(), context.getPackageName());
                int intValue2 = declaredField2.getInt(clazarr);
                return (Integer) object == intValue2;
            } catch (Exception e) {
            }
            return false;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * 电池优化
     */
    public static boolean ignoreBatteryOptimization(Context context) {
        boolean hasIgnored = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Below API 23 the query is skipped and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasIgnored = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return hasIgnored;
    }
}
