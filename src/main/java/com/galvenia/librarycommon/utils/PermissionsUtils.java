/*
 * Requests runtime permissions through RxPermissions and routes the result to one of three
 * optional callbacks. It also checks a single permission through PackageManager, and shows a
 * dialog that lists permissions and offers a button to a settings page. The shorter
 * checkPermission overloads pass null for the callbacks they omit, and a null callback is skipped.
 * Because requestEachCombined merges every requested permission into one result, each callback
 * receives the full requested list, not only the names that were granted or denied.
 */
package com.galvenia.librarycommon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.galvenia.librarycommon.R;
import com.galvenia.librarycommon.imp.Consumer;
import com.galvenia.librarycommon.logs.Applog;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.Arrays;
import java.util.List;

public class PermissionsUtils {
    private static final String TAG = "PermissionsUtils";

    /**
     * 主动请求权限
     * 如果权限没有被禁止，这里主动弹出授权
     */
    public static void checkPermission(RxPermissions rxPermissions, Consumer<List<String>> granted, String... permissions) {
        checkPermission(rxPermissions, granted, null, permissions);
    }

    /**
     * 主动请求权限
     * 如果权限没有被禁止，这里主动弹出授权
     */
    public static void checkPermission(RxPermissions rxPermissions, Consumer<List<String>> granted, Consumer<List<String>> denied,
                                       String... permissions) {
        checkPermission(rxPermissions, granted, denied, null, permissions);
    }

    /**
     * 主动请求权限
     * 如果权限没有被禁止，这里主动弹出授权
     */
    @SuppressLint({"WrongConstant", "CheckResult"})
    public static void checkPermission(RxPermissions rxPermissions, Consumer<List<String>> granted, Consumer<List<String>> denied,
                                       final Consumer<List<String>> alwaysDenied, String... permissions) {
        // A null permissions array returns at once and no callback runs.
        if (permissions == null) {
            return;
        }

        // In RxPermissions, the combined result counts as granted only if every permission is
        // granted. The subscription handle is discarded, which the CheckResult suppression covers.
        rxPermissions.requestEachCombined(permissions).subscribe(permission -> {
            if (permission.granted) {
                Applog.systemOut(TAG + " checkPermission onGranted" + permission.name);
                Applog.info(TAG + " checkPermission onGranted" + permission.name);
                if (granted != null) {
                    granted.accept(Arrays.asList(permissions));
                }
            } else if (permission.shouldShowRequestPermissionRationale) {
                Applog.systemOut(TAG + " checkPermission onDenied" + permission.name);
                Applog.info(TAG + " checkPermission onDenied" + permission.name);
                if (denied != null) {
                    denied.accept(Arrays.asList(permissions));
                }
            } else {
                Applog.systemOut(TAG + " checkPermission AlwaysDenied " + permission.name);
                Applog.info(TAG + " checkPermission AlwaysDenied " + permission.name);
                if (alwaysDenied != null) {
                    alwaysDenied.accept(Arrays.asList(permissions));
                }
            }
        });

    }

    /**
     * 是否有权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Reads the package's current grant state without prompting the user.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static AlertDialog showDialog(final Context context, final List<String> permissions) {
        return showDialog(context, permissions, null);
    }

    public static AlertDialog showDialog(final Context context, final List<String> permissions, final Consumer<?> cancel) {
        // Turns permission strings into display names, joined one per line into the message text.
        final List<String> permissionNames = com.tbruyelle.extend.Permission.transformText(context, permissions);
        String message = context.getString(R.string.permission_message_permission_failed, TextUtils.join("\n", permissionNames));
        try {
            // Any exception while building or showing the dialog is caught, and the method returns
            // null, so callers must allow for a null dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.permission_title_permission_failed))
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.permission_setting),
                            (dialog, which) -> {
                                new SettingPage(context).start();
                            })
                    .setNegativeButton(context.getString(R.string.permission_cancel), (dialog, which) -> {
                        // The cancel callback receives null because there is no value to pass.
                        if (cancel != null)
                            cancel.accept(null);
                    }).create();
            alertDialog.show();
            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
