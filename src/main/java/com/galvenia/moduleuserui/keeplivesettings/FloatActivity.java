/*
 * Shows one of five layouts for a settings type taken from the launching intent (autostart, doze,
 * protected, wifi, 4G), filling the app name into tips and title where the layout has them.
 * Creation stamps ModuleUserUIManager.gotoSystemAppTime with the current real time. A tap on the
 * root view acts as Back, and the exit runs without a transition animation. A receiver for
 * close-system-dialogs broadcasts is registered in onCreate and unregistered in onDestroy, and
 * each onStop increments a counter.
 */
package com.galvenia.moduleuserui.keeplivesettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.activity.ForbidScreenShotActivity;
import com.galvenia.librarycommonui.utils.RomUtil;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;

@Route(path = "/user/keeplive/float")
public class FloatActivity extends ForbidScreenShotActivity {

    /**
     * Values read from the KEY_TYPE extra to pick the layout.
     */
    public static final int TYPE_AUTOSTART = 1;
    public static final int TYPE_DOZE = 2;
    public static final int TYPE_PROTECTED = 3;
    public static final int TYPE_WIFI = 4;
    public static final int TYPE_4G = 5;
    public static final String KEY_TYPE = "type";

    private InnerRecevier innerReceiver;

    /**
     * Per-instance counter, incremented once per onStop.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModuleUserUIManager.gotoSystemAppTime = DateUtil.getRealTime();
        // getExtras() must be non-null; a missing key falls back to TYPE_AUTOSTART, and a value
        // outside 1 to 5 matches no case, so no layout is set here.
        int type = getIntent().getExtras().getInt(KEY_TYPE, TYPE_AUTOSTART);
        String appName = getResources().getString(R.string.channel_app_name);
        switch (type) {
            case TYPE_AUTOSTART:
                String tips = "";
                // API 26 or higher on EMUI gets the _8 layout with the app name formatted into
                // autoboot_setting; otherwise tips are built by concatenation, e.g. appName "X"
                // gives float_tips_scroll_find + "「X」".
                if (Build.VERSION.SDK_INT >= 26 && RomUtil.isEmui()) {
                    setContentView(R.layout.layout_float_autostart_settings_view_8);
                    tips = String.format(getResources().getString(R.string.autoboot_setting), appName);
                } else {
                    setContentView(R.layout.layout_float_autostart_settings_view);
                    tips = getResources().getString(R.string.float_tips_scroll_find) + "「" + appName + "」";
                }
                // Both autostart layouts must define tv_tips, iv_float_icon and tv_float_title or
                // these casts hit null.
                TextView tvTips = (TextView) findViewById(R.id.tv_tips);
                tvTips.setText(tips);
                ((ImageView) findViewById(R.id.iv_float_icon)).setImageResource(R.drawable.icon_logo);
                ((TextView)findViewById(R.id.tv_float_title)).setText(appName);
                break;
            case TYPE_DOZE:
                // Tips put the app name in quotes between float_tips_scroll_find_2 and
                // float_tips_scroll_find_3.
                setContentView(R.layout.layout_float_doze_settings_view);
                ((TextView) findViewById(R.id.tv_tips)).setText(getResources().getString(R.string.float_tips_scroll_find_2) + "“" + appName + "”" + getResources().getString(R.string.float_tips_scroll_find_3));
                ((TextView)findViewById(R.id.tv_float_title)).setText(appName);
                break;
            case TYPE_PROTECTED:
                setContentView(R.layout.layout_float_protected_settings_view);
                ((TextView) findViewById(R.id.tv_tips)).setText(getResources().getString(R.string.float_tips_scroll_find) + "“" + appName + "”");
                ImageView ivIcon = (ImageView)findViewById(R.id.iv_icon);
                // RomUtil.isLockedClear() selects the off-switch icon; otherwise the on-switch
                // icon is shown.
                if(RomUtil.isLockedClear()) {
                    ivIcon.setImageResource(R.drawable.icon_switch_keeplive_off);
                } else {
                    ivIcon.setImageResource(R.drawable.icon_switch_keeplive);
                }
                ((TextView)findViewById(R.id.tv_float_title)).setText(appName);
                break;
            case TYPE_WIFI:
                // Wifi and 4G layouts get no text filled in code.
                setContentView(R.layout.layout_float_wifi_settings);
                break;
            case TYPE_4G:
                setContentView(R.layout.layout_float_4g_settings);
                break;
        }
        // Every layout set above must contain a view with id root, since this lookup is used
        // without a null check.
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        innerReceiver = new InnerRecevier();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registration here is paired with unregisterReceiver in onDestroy; removing either side
        // breaks the pairing.
        registerReceiver(innerReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        count++;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(innerReceiver);
    }

    /**
     * 监听系统关闭对话框的广播，比如用户点击home键等
     */
    class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // A broadcast without a reason extra is ignored.
                if (reason != null) {
                    // Home-key and recent-apps reasons are told apart here, but neither branch
                    // runs any statement.
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {// 短按Home键

                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {// 长按Home键


                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super.onBackPressed() so the finishing activity closes with no exit
        // animation.
        overridePendingTransition(0, 0);
    }
}
