/*
 * The ringtone variant of the picker reads the saved and default ringtone from SipAppSpUtil and
 * lists the device's ringtones. A tap saves through the adapter's ringtone type.
 */
package com.galvenia.mjt.view.settings.notificationsettings.selectringtone;

import android.media.RingtoneManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.libraryeventbus.bean.SoundBean;
import com.galvenia.mjt.R;
import com.galvenia.modulesip.sp.SipAppSpUtil;
import com.galvenia.mjt.view.settings.notificationsettings.SelectSoundBaseActivity;
import com.galvenia.mjt.view.settings.notificationsettings.SoundBeanAdapter;

/**
 * Picks the ringtone of incoming calls among the device's ringtones (see SelectSoundBaseActivity).
 */
@Route(path = "/app/settings/ringtone/")
public class SelectRingToneActivity extends SelectSoundBaseActivity {

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.settings_ringtone);
    }

    @Override
    protected SoundBean getCurrentSound() {
        // The saved ringtone comes from the SIP module's settings.
        return SipAppSpUtil.getInstanse().getRingTone();
    }

    @Override
    protected SoundBean getDefaultSound() {
        return SipAppSpUtil.getInstanse().getDefaultRingTone();
    }

    @Override
    protected int getRingtoneType() {
        // Only ringtones are listed; notification and alarm sounds are not.
        return RingtoneManager.TYPE_RINGTONE;
    }

    @Override
    protected int getAdapterType() {
        // This type must name the same setting that getCurrentSound reads. Otherwise the ticked
        // row and the saved value would drift apart.
        return SoundBeanAdapter.TYPE_RINGTONE;
    }
}
