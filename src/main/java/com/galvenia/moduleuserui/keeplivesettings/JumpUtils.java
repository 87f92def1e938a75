/*
 * Sends the user to device settings screens for auto-start, background protection, battery
 * optimization, Wi-Fi and data roaming, trying vendor-specific activities where the platform has
 * no standard screen. Two intent lists are built lazily on first use and kept per instance;
 * jumpToAutoStartSettings and jumpToProtectedSettings walk their list in order, check each entry
 * with doesActivityExists, and launch the first that resolves through startActivity. startActivity
 * turns a failed launch into false, except for two component classes, where it shows a hint toast
 * and reports true. The Wi-Fi, data-roaming and permission-editor jumps launch one intent
 * directly, so any launch exception reaches the caller.
 */
package com.galvenia.moduleuserui.keeplivesettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.moduleuserui.R;

import java.util.ArrayList;
import java.util.List;

public class JumpUtils {
    /**
     * Candidate auto-start screens, null until getIntentAutoStartList first runs; an instance
     * field, so each JumpUtils builds its own copy.
     */
    private ArrayList<Intent> sIntentAutoStartList;
    /**
     * Candidate background-protection screens, filled on the first call to getIntentProtectedList
     * and reused afterwards.
     */
    private ArrayList<Intent> sIntentProtectedList;

    private static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /**
     * Builds the list once and returns the same object on later calls. Order matters, because
     * jumpToAutoStartSettings launches the first entry that resolves and ignores the rest.
     * Building reads LibraryCommonManager.appContext, so that context must be set before the first
     * call.
     */
    private ArrayList<Intent> getIntentAutoStartList() {
        if (sIntentAutoStartList == null) {
            sIntentAutoStartList = new ArrayList<>();

            Intent huaweiIntent = new Intent();
            // Action-only intents resolve to whatever activity declares the action, unlike the
            // explicit component intents around them.
            huaweiIntent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
            sIntentAutoStartList.add(huaweiIntent);

            Intent huaweiIntent1 = new Intent();
            huaweiIntent1.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
            sIntentAutoStartList.add(huaweiIntent1);

            Intent xiaomiIntent = new Intent();
            xiaomiIntent.setAction("miui.intent.action.OP_AUTO_START");
            xiaomiIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sIntentAutoStartList.add(xiaomiIntent);

            Intent xiaomiIntent1 = new Intent();
            xiaomiIntent1.setComponent(
                    new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            sIntentAutoStartList.add(xiaomiIntent1);

            Intent samsungIntent = new Intent();
            samsungIntent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.RamActivity"));
            sIntentAutoStartList.add(samsungIntent);

            Intent samsungIntent1 = new Intent();
            samsungIntent1.setComponent(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram"
                    + ".AutoRunActivity"));
            sIntentAutoStartList.add(samsungIntent1);

            Intent meizuIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            meizuIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Passes this app's package name so the target screen can open on this app's entry.
            meizuIntent.putExtra("packageName", LibraryCommonManager.appContext.getPackageName());
            sIntentAutoStartList.add(meizuIntent);

            Intent oppoIntent = new Intent();
            oppoIntent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            sIntentAutoStartList.add(oppoIntent);

            Intent oppoIntent1 = new Intent();
            oppoIntent1.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity"));
            sIntentAutoStartList.add(oppoIntent1);

            Intent gioneeIntent = new Intent();
            gioneeIntent.setComponent(new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity"));
            sIntentAutoStartList.add(gioneeIntent);

            Intent letvIntent = new Intent();
            letvIntent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            sIntentAutoStartList.add(letvIntent);

            Intent monovIntent = new Intent();
            monovIntent.setComponent(new ComponentName("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain"));
            sIntentAutoStartList.add(monovIntent);

            Intent LenovoIntent = new Intent();
            LenovoIntent.setComponent(
                    new ComponentName("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity"));
            sIntentAutoStartList.add(LenovoIntent);

            Intent ZTEIntent = new Intent();
            ZTEIntent.setComponent(new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager"));
            sIntentAutoStartList.add(ZTEIntent);

            Intent iqooIntent1 = new Intent();
            // unflattenFromString expands a class that begins with a dot against the package
            // before the slash. For example, "com.iqoo.secure/.safeguard.PurviewTabActivity"
            // becomes class com.iqoo.secure.safeguard.PurviewTabActivity.
            iqooIntent1.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.BgStartUpManager"));
            sIntentAutoStartList.add(iqooIntent1);

            Intent iqooIntent2 = new Intent();
            iqooIntent2.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
            sIntentAutoStartList.add(iqooIntent2);
        }
        return sIntentAutoStartList;
    }

    /**
     * Lazily fills and returns the protected-screen list. The returned list is the stored field
     * itself, so a caller that changes it also changes what jumpToProtectedSettings tries.
     */
    public ArrayList<Intent> getIntentProtectedList() {
        if (sIntentProtectedList == null) {
            sIntentProtectedList = new ArrayList<>();
            // 华为保护页面
            Intent huaweiIntent = new Intent();
            huaweiIntent.setComponent(
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            sIntentProtectedList.add(huaweiIntent);
            // 小米保护页面
            Intent miuiIntent = new Intent();
            miuiIntent.setComponent(
                    new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
            sIntentProtectedList.add(miuiIntent);
            // 三星
            Intent samsungIntent = new Intent();
            samsungIntent
                    .setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.RamActivity"));
            sIntentProtectedList.add(samsungIntent);
            Intent samsungIntent2 = new Intent();
            samsungIntent2.setComponent(
                    new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery" + ".BatteryActivity"));
            sIntentProtectedList.add(samsungIntent2);
            // 魅族
            Intent meizuIntent = new Intent();
            meizuIntent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"));
            sIntentProtectedList.add(meizuIntent);

            Intent meizuIntent2 = new Intent();
            meizuIntent2.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity"));
            sIntentProtectedList.add(meizuIntent2);
            // Vivo
            Intent iqooIntent3 = new Intent();
            iqooIntent3.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity"));
            // This is the only entry in either list that carries FLAG_ACTIVITY_NEW_TASK, which
            // lets it start from a context that is not an Activity.
            iqooIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sIntentProtectedList.add(iqooIntent3);

            // 乐视保护页面
            Intent leIntent = new Intent();
            leIntent.setComponent(
                    new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"));
            sIntentProtectedList.add(leIntent);

            Intent leIntent2 = new Intent();
            // Action-only entry, resolved by whichever activity declares this action.
            leIntent2.setAction("com.letv.android.permissionautoboot");
            sIntentProtectedList.add(leIntent2);
            // 联想保护页面
            Intent lenIntent = new Intent();
            lenIntent.setComponent(new ComponentName("com.lenovo.powersetting",
                    "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity"));
            sIntentProtectedList.add(lenIntent);
            // 中兴保护页面
            Intent zteIntent = new Intent();
            zteIntent.setComponent(
                    new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.setting.ClearAppSettingsActivity"));
            sIntentProtectedList.add(zteIntent);

        }
        return sIntentProtectedList;
    }

    /**
     * Reports whether at least one activity on the device matches the intent. It queries through
     * the shared appContext rather than the caller's context. With MATCH_DEFAULT_ONLY, implicit
     * intents match only activities that declare CATEGORY_DEFAULT. Explicit component intents
     * match if that component is installed.
     */
    private boolean doesActivityExists(Intent intent) {
        List<ResolveInfo> list = LibraryCommonManager.appContext.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Launches the intent and returns true on success. Any exception is logged and normally turns
     * into false.
     */
    private boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Applog.systemOut("-----Exception----" + e);
            if (intent.getComponent() != null && intent.getComponent().getClassName() != null) {
                // Two known failure cases still count as handled: a class named exactly
                // RamActivity, or any class containing BgStartUpManager. For example, if the
                // BgStartUpManager launch throws, a long hint toast is shown and true is returned,
                // so callers do not report a failure.
                if (intent.getComponent().getClassName().equals("com.samsung.android.sm.ui.ram.RamActivity")) {
                    ToastUtils.showLongToastSafe(R.string.toast_keep_live_samsung_tips);
                    return true;
                } else if (intent.getComponent().getClassName().contains("BgStartUpManager")) {
                    ToastUtils.showLongToastSafe(R.string.toast_keep_live_vivo_tips);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 系统设置界面
     */
    private void startSettingsActivity(Context context) {
        // Nothing in this class calls this method. It opens the general settings screen with no
        // resolve check and no exception handling.
        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 设置自启动界面
     */
    public boolean jumpToAutoStartSettings(Context context) {
        // Called only so the field is populated; the loop below reads the field directly.
        getIntentAutoStartList();
        for (Intent intent : sIntentAutoStartList) {
            // Stops at the first resolvable entry and returns that launch's result. If that launch
            // fails, later entries are not tried. If nothing resolves, false is returned.
            if (doesActivityExists(intent)) {
                Applog.systemOut("---jumpToAutoStartSettings----" + intent.getComponent());
                return startActivity(context, intent);
            }
        }
        return false;
    }

    /**
     * 设置wifi
     */
    public void jumpToWifitSettings(Context context) {
        // No resolve check or catch here, so a missing handler throws to the caller.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 设置机动网络
     */
    public void jumpTo4GSettings(Context context) {
        // Opens the data-roaming settings screen. Like the Wi-Fi jump, any launch exception
        // propagates.
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 设置 所有权限界面
     */
    public void jumpToMiuiSettings(Context context) {
        Intent intent = new Intent();
        // The target screen is identified by this action plus the extra_pkgname extra, which is
        // taken from the caller's context. Nothing checks first that a handler exists.
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("extra_pkgname", context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * 假如设置电池优化设置界面
     *
     * @param context 上下文
     */
    public boolean jumpToBatterySettings(Context context) {
        Intent intent = new Intent();
        // This action opens the list of apps under battery optimization, not a page for this app
        // alone. The resolve check returns false on devices without a handler instead of throwing.
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (doesActivityExists(intent)) {
            return startActivity(context, intent);
        }
        return false;
    }

    /**
     * Skips doesActivityExists and relies on startActivity to catch the failure. This component is
     * not one of startActivity's toast cases, so a failed launch returns false.
     */
    public boolean jumpToVivoBatterySettings(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
        // Lets the launch work from a non-Activity context, matching the protected-list entry from
        // the same package family.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity(context, intent);
    }

    /**
     * 尝试进入各个手机的保护 界面
     */
    public boolean jumpToProtectedSettings(Context context) {
        // Fills the protected list if needed; the loop then reads the field.
        getIntentProtectedList();
        for (Intent intent : sIntentProtectedList) {
            // First resolvable entry wins, and its launch result is returned as is. If no entry
            // resolves on this device, the method returns false without launching anything.
            if (doesActivityExists(intent)) {
                Applog.systemOut("---jumpToProtectedSettings----" + intent.getComponent());
                return startActivity(context, intent);
            }
        }
        return false;
    }
}
