/*
 * The screen shows the saved sound and vibration flags from FullAppSpUtil. Each tap on their rows
 * flips a checkbox and writes the new value back straight away, so there is no save step. The two
 * remaining rows only open the picker screens.
 */
package com.galvenia.mjt.view.settings.notificationsettings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.mjt.R;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.sp.FullAppSpUtil;

/**
 * Notification settings: sound and vibration of new-message notifications (each row toggles its
 * switch and saves it at once), and the rows that open the message sound and ringtone pickers.
 */
@Route(path = "/app/settings/notification/")
public class NotificaitonSettingsActivity extends BaseTopbarActivity<NotificaitonSettingsPresenter>
        implements INotificationSettingsView {

    /**
     * The checkboxes are fields because the click handler both toggles and reads them after
     * init().
     */
    private CheckBox cb_sound;
    private CheckBox cb_vibrate;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.settings_notification);
    }

    @Override
    protected void setPresenter() {
        presenter = new NotificaitonSettingsPresenter(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_notification_settings;
    }

    @Override
    public void init() {
        cb_sound = findViewById(R.id.cb_sound);
        cb_vibrate = findViewById(R.id.cb_vibrate);
        // The boxes are set from the saved values before any listener is attached, so the screen
        // opens showing what is stored.
        cb_sound.setChecked(FullAppSpUtil.getInstanse().getSoundEnable());
        cb_vibrate.setChecked(FullAppSpUtil.getInstanse().getVibrateEnable());
        // The whole row takes the tap, and the handler toggles the box in code.
        findViewById(R.id.ll_sound).setOnClickListener(onClickListener);
        findViewById(R.id.ll_vibrate).setOnClickListener(onClickListener);
        findViewById(R.id.ll_notification_sound).setOnClickListener(onClickListener);
        findViewById(R.id.ll_ringtone).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_sound) {
                // Flip first, then save the box's new state: a saved true becomes unchecked, and
                // false is written.
                cb_sound.setChecked(!cb_sound.isChecked());
                FullAppSpUtil.getInstanse().setSoundEnable(cb_sound.isChecked());
            } else if (id == R.id.ll_vibrate) {
                cb_vibrate.setChecked(!cb_vibrate.isChecked());
                FullAppSpUtil.getInstanse().setVibrateEnable(cb_vibrate.isChecked());
            } else if (id == R.id.ll_notification_sound) {
                // Message sound and ringtone each have their own picker screen.
                AppManager.appViewTransferService.transferToSettingsSoundView(NotificaitonSettingsActivity.this);
            } else if (id == R.id.ll_ringtone) {
                AppManager.appViewTransferService.transferToSettingsRingtoneView(NotificaitonSettingsActivity.this);
            }
        }
    };

    /**
     * Nothing is left to save, since each toggle is written as soon as it is tapped.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void handleBundle(Bundle bundle) {

    }
}
