/*
 * Builds intents for this app's permission or details screen and launches the first one the system
 * can resolve. start tries the manufacturer-specific intent from vendorIntent, then the system app
 * details page, then the general settings screen; startIfResolved checks each against the package
 * manager first, so a missing vendor page falls through quietly.
 */
package com.galvenia.librarycommon.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens this app's permission settings: the vendor's permission page when the phone has one,
 * else the system app details page.
 */
public class SettingPage {
    /**
     * Supplies the package name, the package manager and startActivity for every attempt.
     */
    private final Context context;

    public SettingPage(Context context) {
        this.context = context;
    }

    /**
     * True when a settings page was opened.
     */
    public boolean start() {
        Intent vendor = vendorIntent();
        if (vendor != null && startIfResolved(vendor)) {
            return true;
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (startIfResolved(details)) {
            return true;
        }
        return startIfResolved(new Intent(Settings.ACTION_SETTINGS));
    }

    private Intent vendorIntent() {
        // Lower-cased so the contains checks match names such as "HUAWEI" or "Xiaomi"; a null
        // manufacturer becomes "" and ends in the null return.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
        } else if (manufacturer.contains("xiaomi")) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            // Each vendor page reads the package under its own extra key, spelled differently per
            // vendor.
            intent.putExtra("extra_pkgname", packageName);
        } else if (manufacturer.contains("oppo")) {
            intent.setComponent(new ComponentName("com.coloros.securitypermission",
                    "com.coloros.securitypermission.permission.PermissionAppAllPermissionActivity"));
            intent.putExtra("packageName", packageName);
        } else if (manufacturer.contains("vivo")) {
            intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
            intent.putExtra("packagename", packageName);
        } else if (manufacturer.contains("meizu")) {
            intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", packageName);
        } else {
            return null;
        }
        return intent;
    }

    private boolean startIfResolved(Intent intent) {
        // A null result means no installed activity matches, so start moves on to its next
        // fallback.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
