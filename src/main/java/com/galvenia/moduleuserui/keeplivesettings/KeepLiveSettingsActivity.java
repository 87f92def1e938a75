/*
 * Guides the user through the system settings that let the app keep working in the background:
 * overlay permission, battery optimization exemption, auto-start, screen-off networking and
 * background pop-ups. init fills the fixed text and wires three rows, and onResume re-checks the
 * overlay and battery permissions each time the screen returns, so those rows switch between an
 * action button and a granted label. All row taps go through one shared listener to a go* method.
 * Each go* method tries a direct system intent or a JumpUtils page, then falls back to
 * SettingPage, a web guide or a toast. Some paths stamp ModuleUserUIManager.gotoSystemAppTime;
 * others record a temporary AppLockTempExempt entry keyed by this class name.
 */
package com.galvenia.moduleuserui.keeplivesettings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.helper.AppLockTempExempt;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.AppUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.PermissionUtils;
import com.galvenia.librarycommon.utils.SettingPage;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.utils.RomUtil;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;

/**
 * 后台运行主页面
 * */
@Route(path = "/user/keeplive/settings")
public class KeepLiveSettingsActivity extends BaseTopbarActivity<KeepLiveSettingsPresenter> implements IKeepLiveSettingsView {
    /**
     * Request code used when opening the overlay permission screen with startActivityForResult.
     */
    public static final int REQUEST_DIALOG_PERMISSION = 100;
    private TextView tv_content, tv_network, tv_run_backgroud, tv_app_name, tv_battery_content, tv_float_content,
            tv_back_ground_pop_up,tv_back_ground_pop_up_content;
    private TextView tv_float, tv_float_state, tv_battery, tv_battery_state;
    private ImageView iv_app_icon;
    private View ll_back_ground_pop;
    private JumpUtils jumpUtils;
    /**
     * Shared by all five rows and dispatched by view id. The float, pop-up and auto-start branches
     * record the current time in AppLockTempExempt after launching their page; the battery and
     * network branches do not.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_float) {//浮窗
                goFloatWinSetting();
                AppLockTempExempt.getInstance().exemptMaps.put(KeepLiveSettingsActivity.class.getName(),System.currentTimeMillis());
            } else if(v.getId() == R.id.tv_back_ground_pop_up) {//"后台弹出界面   设置
                goSetting();
                AppLockTempExempt.getInstance().exemptMaps.put(KeepLiveSettingsActivity.class.getName(),System.currentTimeMillis());
            }else if (v.getId() == R.id.tv_battery) {//电池优化设置
                goIgnoreBatteryOptimizationSetting();
            } else if (v.getId() == R.id.tv_network) {//息屏联网
                goKeepNetworklive();
            } else if (v.getId() == R.id.tv_run_backgroud) {//自启动及后台运行
                goAutoRestartSetting();
                AppLockTempExempt.getInstance().exemptMaps.put(KeepLiveSettingsActivity.class.getName(),System.currentTimeMillis());
            }
        }
    };


    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.keep_live));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_keeplive_settings;
    }

    @Override
    public void init() {
        tv_content = findViewById(R.id.tv_content);
        tv_network = findViewById(R.id.tv_network);
        tv_run_backgroud = findViewById(R.id.tv_run_backgroud);
        tv_app_name = findViewById(R.id.tv_app_name);
        tv_battery_content = findViewById(R.id.tv_battery_content);
        tv_float_content = findViewById(R.id.tv_float_content);
        ll_back_ground_pop = findViewById(R.id.ll_back_ground_pop);
        tv_back_ground_pop_up = findViewById(R.id.tv_back_ground_pop_up);
        tv_back_ground_pop_up_content = findViewById(R.id.tv_back_ground_pop_up_content);
        // Must run after ll_back_ground_pop is looked up, or setVisibility hits a null view.
        initVisibilityBackGroundPop();
        String appName = getResources().getString(R.string.channel_app_name);
        tv_app_name.setText(appName);
        // Each template gets the channel app name substituted through String.format.
        tv_battery_content.setText(String.format(getString(R.string.battery_optimization_setting_content), appName));
        tv_float_content.setText(String.format(getString(R.string.float_setting_content), appName));
        tv_back_ground_pop_up_content.setText(String.format(getString(R.string.back_ground_pop_setting_content),appName));

        iv_app_icon = findViewById(R.id.iv_app_icon);
        Bitmap bitmap = AppUtils.getBitmap(this);
        iv_app_icon.setImageBitmap(bitmap);
        jumpUtils = new JumpUtils();

        SpannableString msp = new SpannableString(getResources().getString(R.string.keep_live_content_tips_1) + appName + getResources().getString(R.string.keep_live_content_tips_2));
        // indexOf returns the first occurrence of the name. For example, a 6-character tips_1 and
        // a 4-character name give start 6 and a colored span over 6..10. If tips_1 itself
        // contained the name, the highlight would land there instead.
        int start = msp.toString().indexOf(appName);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mjt_main_colors)), start, start + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(msp);
        // Only three rows are wired here; tv_float and tv_battery get the listener in onResume.
        tv_back_ground_pop_up.setOnClickListener(onClickListener);
        tv_network.setOnClickListener(onClickListener);
        tv_run_backgroud.setOnClickListener(onClickListener);
    }

    /**
     * Shows the background pop-up row only when the lowercased manufacturer contains xiaomi, oppo
     * or vivo. For example, "Xiaomi" becomes "xiaomi" and the row is shown; any other brand hides
     * it with GONE, which frees its layout space.
     */
    private void initVisibilityBackGroundPop(){
        boolean isVisibility = false;
        String brand = Build.MANUFACTURER.toLowerCase();
        if (brand.contains("xiaomi") || brand.contains("oppo") || brand.contains("vivo")){
            isVisibility = true;
        }
        ll_back_ground_pop.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a permission granted in system settings is reflected as soon as
        // the user comes back.
        initFloatView();
        initIgnoreBatteryOptimization();
    }

    private void initFloatView() {
        tv_float = findViewById(R.id.tv_float);
        tv_float_state = findViewById(R.id.tv_float_state);
        // Exactly one of the two views is visible: the granted label when overlay permission is
        // held, otherwise the tappable button.
        if (PermissionUtils.checkFloatPermission(this)) {
            tv_float_state.setVisibility(View.VISIBLE);
            tv_float.setVisibility(View.GONE);
        } else {
            tv_float.setVisibility(View.VISIBLE);
            tv_float_state.setVisibility(View.GONE);

        }
        tv_float.setOnClickListener(onClickListener);
    }


    private void initIgnoreBatteryOptimization() {
        tv_battery = findViewById(R.id.tv_battery);
        tv_battery_state = findViewById(R.id.tv_battery_state);
        // Same toggle as the float row: the state label when the app is already exempt from
        // battery optimization, otherwise the button.
        if (PermissionUtils.ignoreBatteryOptimization(this)) {
            tv_battery_state.setVisibility(View.VISIBLE);
            tv_battery.setVisibility(View.GONE);
        } else {
            tv_battery.setVisibility(View.VISIBLE);
            tv_battery_state.setVisibility(View.GONE);
        }
        tv_battery.setOnClickListener(onClickListener);
    }


    @Override
    protected void setPresenter() {
        // Passes this activity to the presenter as its IKeepLiveSettingsView.
        presenter = new KeepLiveSettingsPresenter(this);
    }


    @Override
    public void handleBundle(Bundle bundle) {

    }


    @Override
    public void destroy() {

    }

    /**
     * 电池优化设置
     */
    @com.galvenia.mjt.mta.anotation.System(eventID = "system_click_setting_battery")
    private void goIgnoreBatteryOptimizationSetting() {
        try {
            // If the direct request intent fails to start, for example because no activity handles
            // it, the catch falls back to goIgnoreBatteryOptimizationSettingBak; the outer
            // try/finally adds no handling.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                goIgnoreBatteryOptimizationSettingBak();
            }
        } finally {
        }
    }

    /**
     * 跳转知道小米系统
     */
    private void goMiuiSetting() {
        // On MIUI, the time is stamped before jumping; on Vivo, only a tip toast is shown; on
        // other ROMs, nothing happens.
        if (RomUtil.isMiui()) {
            //小米
            ModuleUserUIManager.gotoSystemAppTime = DateUtil.getRealTime();
            jumpUtils.jumpToMiuiSettings(this);
        } else if (RomUtil.isVivo()) {
            //vivo
            ToastUtils.showLongToastSafe(R.string.toast_keep_live_vivo_tips);
        }
    }

    /**
     * 跳转到保护应用设置
     */
    private void goProtectAppSetting() {
        // On success, non-Vivo devices get the delayed float guide of type 3 while Vivo only
        // stamps gotoSystemAppTime. On failure, it opens the web guide when RomUtil allows it,
        // otherwise a toast.
        if (jumpUtils.jumpToProtectedSettings(this)) {
            if (!RomUtil.isVivo())
            showFloatView(3);
            else
            ModuleUserUIManager.gotoSystemAppTime = DateUtil.getRealTime();
        } else {
            if (RomUtil.isGotoWebGuide()) {
                //加载h5引导页
                ModuleUserUIManager.userViewTransferService.transferToKeepLiveWebGuideView(this);
            } else {
                ToastUtils.showLongToastSafe(R.string.toast_no_this_settings);
            }
        }
    }

    /**
     * 自启动及后台运行
     */
    @com.galvenia.mjt.mta.anotation.System(eventID = "system_click_setting_auto_restart")
    private void goAutoRestartSetting() {
        try {
            // Tries three steps in order: the ROM auto-start page from JumpUtils, then the generic
            // SettingPage, then the web guide or a toast. After a successful JumpUtils jump, Vivo
            // gets no float guide.
            if (jumpUtils.jumpToAutoStartSettings(this)) {
                if (!RomUtil.isVivo())
                showFloatView(1);
            } else {
                if (!(new SettingPage(this)).start()) {
                    if (RomUtil.isGotoWebGuide()) {
                        //加载h5引导页
                        ModuleUserUIManager.userViewTransferService.transferToKeepLiveWebGuideView(this);
                    } else {
                        ToastUtils.showLongToastSafe(R.string.toast_no_this_settings);
                    }
                }
            }

        } finally {
        }
    }

    /**
     * 息屏联网设置
     */
    @com.galvenia.mjt.mta.anotation.System(eventID = "system_click_setting_network")
    private void goKeepNetworklive() {
        try {
            // The time is stamped before the jump whatever its outcome, because jumpTo4GSettings
            // returns nothing that is checked here.
            ModuleUserUIManager.gotoSystemAppTime = DateUtil.getRealTime();
            jumpUtils.jumpTo4GSettings(this);
        } finally {
        }
    }

    @com.galvenia.mjt.mta.anotation.System(eventID = "system_click_setting_battery")
    private void goIgnoreBatteryOptimizationSettingBak() {
        try {
            // From API 23, this tries the JumpUtils battery page and shows float guide type 2 on
            // success. Below 23, only Vivo has a dedicated page, and every other case ends in a
            // toast.
            if (Build.VERSION.SDK_INT >= 23) {
                if (jumpUtils.jumpToBatterySettings(this)) {
                    showFloatView(2);
                } else {
                    if (RomUtil.isGotoWebGuide()) {
                        //加载h5引导页
                        ModuleUserUIManager.userViewTransferService.transferToKeepLiveWebGuideView(this);
                    } else {
                        ToastUtils.showLongToastSafe(R.string.toast_no_this_settings);
                    }
                }
            } else if (RomUtil.isVivo()) {
                if (jumpUtils.jumpToVivoBatterySettings(this)) {
                    ModuleUserUIManager.gotoSystemAppTime = DateUtil.getRealTime();
                } else {
                    ToastUtils.showLongToastSafe(R.string.toast_no_this_settings);
                }
            } else {
                ToastUtils.showLongToastSafe(R.string.toast_no_this_settings);
            }
        } finally {
        }
    }

    /**
     * 悬浮窗权限设置
     */
    @com.galvenia.mjt.mta.anotation.System(eventID = "system_click_setting_float")
    private void goFloatWinSetting() {
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            // On API 26 and above, the overlay intent is sent without package data. On 23–25, a
            // package URI opens this app's entry directly. Below 23 there is no such action, so
            // the generic SettingPage is used. Any exception is logged and also falls back to
            // SettingPage.
            if (currentapiVersion >= 26) {
                //8.0
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivityForResult(intent, REQUEST_DIALOG_PERMISSION);
            } else if (currentapiVersion >= 23) {
                //6.0
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_DIALOG_PERMISSION);
            } else {
                SettingPage settingPage = new SettingPage(this);
                settingPage.start();
            }
        } catch (Exception ex) {
            Applog.systemOut("overlaysDialog error msg:" + ex.getMessage());
            Applog.info("overlaysDialog error msg:" + ex.getMessage());
            SettingPage settingPage = new SettingPage(this);
            settingPage.start();
        } finally {
        }
    }

    /**
     * Used by the background pop-up row; opens the generic settings page through SettingPage.
     */
    private void goSetting(){
        SettingPage settingPage = new SettingPage(this);
        settingPage.start();
    }

    /**
     *
     * @param type  1 自启动 2 电池优化 3 受保护的应用
     */
    private void showFloatView(final int type) {
        //开启倒计时

        Handler handler = new Handler();
        // Posted 200 ms after the jump, so the float guide opens once the system page has started.
        // Its "type" value tells the guide which setting it explains.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                ModuleUserUIManager.userViewTransferService.transferToKeepLiveFloatView(KeepLiveSettingsActivity.this, bundle);
            }
        };
        handler.postDelayed(runnable, 200);


    }

}
