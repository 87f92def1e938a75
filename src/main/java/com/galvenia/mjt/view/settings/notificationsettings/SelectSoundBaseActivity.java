/*
 * The abstract base class follows a template pattern. Subclasses give the saved sound, the default
 * sound, the RingtoneManager type and the adapter type. init() builds the list from these, ticks
 * the saved entry and registers for events. Playback is driven by PlaySoundEvent on the main
 * thread. At most one Ringtone is held, and it is stopped before the next one plays and again in
 * destroy().
 */
package com.galvenia.mjt.view.settings.notificationsettings;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.SoundBean;
import com.galvenia.libraryeventbus.event.PlaySoundEvent;
import com.galvenia.mjt.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picks a sound: the system default first, then the device's sounds of the subclass's
 * RingtoneManager type, with the saved one ticked. A tap saves the sound (SoundBeanAdapter, by the
 * subclass's adapter type) and it is played here.
 */
public abstract class SelectSoundBaseActivity extends BaseTopbarActivity<BasePresenter> {

    /**
     * The sound now playing, or null when nothing plays.
     */
    private Ringtone ringtone;

    /** The saved sound. */
    protected abstract SoundBean getCurrentSound();

    /** The system default, listed first. */
    protected abstract SoundBean getDefaultSound();

    /** RingtoneManager.TYPE_* of the device's sounds listed. */
    protected abstract int getRingtoneType();

    /** SoundBeanAdapter.TYPE_*: which setting a tap saves. */
    protected abstract int getAdapterType();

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
        // The saved sound is read once so that the loop below can tick it.
        SoundBean current = getCurrentSound();
        ArrayList<SoundBean> sounds = new ArrayList<>();
        // The default always sits at position 0, ahead of the device's sounds.
        sounds.add(getDefaultSound());
        RingtoneManager ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(getRingtoneType());
        // A null cursor leaves the list holding only the default.
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getRingtoneUri takes the cursor's current position, so each title is paired with
                // the Uri of the same row.
                sounds.add(new SoundBean(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                        ringtoneManager.getRingtoneUri(cursor.getPosition()).toString()));
            }
        }
        // Only the first sound for which isSame holds is ticked. If none matches, no row is
        // ticked.
        for (SoundBean soundBean : sounds) {
            if (soundBean.isSame(current)) {
                soundBean.setSelected(true);
                break;
            }
        }
        ListView lv_sound = findViewById(R.id.lv_sound);
        lv_sound.setAdapter(new SoundBeanAdapter(this, sounds, getAdapterType()));
        // Events are registered once the list is in place, and unregistered in destroy().
        EventBusUtil.register(this);
    }

    /**
     * The MAIN thread mode keeps the play and stop calls on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaySoundEvent(PlaySoundEvent event) {
        // The previous sound is stopped first, so two picks never play over each other.
        stopSound();
        ringtone = RingtoneManager.getRingtone(this, Uri.parse(event.getSoundBean().getUri()));
        // getRingtone returns null for a Uri it cannot play, and then nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Stops the sound and drops the reference, so a second call does nothing.
     */
    private void stopSound() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    @Override
    public void destroy() {
        // Unregistering comes before stopping, so no late event can start a sound after the screen
        // is gone.
        EventBusUtil.unregister(this);
        stopSound();
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }
}
