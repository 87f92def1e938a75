package com.galvenia.mjt.view.settings.notificationsettings.selectsound;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.SoundBean;
import com.galvenia.libraryeventbus.event.PlaySoundEvent;
import com.galvenia.mjt.R;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.mjt.view.settings.notificationsettings.SoundBeanAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picks the new-message sound: the system default first, then the device's notification sounds,
 * with the saved one ticked. A tap saves the sound (SoundBeanAdapter) and it is played here.
 */
@Route(path = "/app/settings/sound/")
public class SelectSoundActivity extends BaseTopbarActivity<BasePresenter> {

    private Ringtone ringtone;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.settings_notification_sound);
    }

    @Override
    protected void setPresenter() {
        presenter = new BasePresenter();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_select_sound;
    }

    @Override
    public void init() {
        SoundBean current = FullAppSpUtil.getInstanse().getNotificationSound();
        ArrayList<SoundBean> sounds = new ArrayList<>();
        sounds.add(FullAppSpUtil.getInstanse().getDefaultNotificationSound());
        RingtoneManager ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                sounds.add(new SoundBean(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                        ringtoneManager.getRingtoneUri(cursor.getPosition()).toString()));
            }
        }
        for (SoundBean soundBean : sounds) {
            if (soundBean.isSame(current)) {
                soundBean.setSelected(true);
                break;
            }
        }
        ListView lv_sound = findViewById(R.id.lv_sound);
        lv_sound.setAdapter(new SoundBeanAdapter(this, sounds, SoundBeanAdapter.TYPE_NOTIFICATION));
        EventBusUtil.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaySoundEvent(PlaySoundEvent event) {
        stopSound();
        ringtone = RingtoneManager.getRingtone(this, Uri.parse(event.getSoundBean().getUri()));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void stopSound() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
        stopSound();
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }
}
