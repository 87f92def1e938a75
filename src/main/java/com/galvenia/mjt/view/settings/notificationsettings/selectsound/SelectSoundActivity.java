/*
 * Answers the hooks of SelectSoundBaseActivity for the new-message sound: the title, the saved and
 * default sounds read from FullAppSpUtil, and the ringtone and adapter types to use.
 */
package com.galvenia.mjt.view.settings.notificationsettings.selectsound;

import android.media.RingtoneManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.libraryeventbus.bean.SoundBean;
import com.galvenia.mjt.R;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.mjt.view.settings.notificationsettings.SelectSoundBaseActivity;
import com.galvenia.mjt.view.settings.notificationsettings.SoundBeanAdapter;

/**
 * Picks the new-message sound among the device's notification sounds (see SelectSoundBaseActivity).
 */
@Route(path = "/app/settings/sound/")
public class SelectSoundActivity extends SelectSoundBaseActivity {

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.settings_notification_sound);
    }

    @Override
    protected SoundBean getCurrentSound() {
        return FullAppSpUtil.getInstanse().getNotificationSound();
    }

    @Override
    protected SoundBean getDefaultSound() {
        return FullAppSpUtil.getInstanse().getDefaultNotificationSound();
    }

    /**
     * The RingtoneManager category offered for picking: notification sounds, paired with the
     * adapter's notification type below.
     */
    @Override
    protected int getRingtoneType() {
        return RingtoneManager.TYPE_NOTIFICATION;
    }

    @Override
    protected int getAdapterType() {
        return SoundBeanAdapter.TYPE_NOTIFICATION;
    }
}
