/*
 * Stores the SIP module's chosen ring tone as a JSON-serialized SoundBean in the app-wide shared
 * preferences, through a single lazily created instance. When nothing is stored, or the stored
 * text fails to parse, reads fall back to the system default ringtone and write that default back.
 */
package com.galvenia.modulesip.sp;

import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;
import com.galvenia.libraryeventbus.bean.SoundBean;
import com.galvenia.modulesip.R;

public class SipAppSpUtil {
    private SPUtils spUtils;
    private static final String KEY_RING_TONE = "ring_tone";
    /**
     * Volatile so the double-checked locking in getInstanse publishes a fully constructed instance
     * to other threads.
     */
    private volatile static SipAppSpUtil instanse;

    private SipAppSpUtil() {
        spUtils = new SPUtils(SPManager.APP_SP_NAME);
    }

    public static SipAppSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (SipAppSpUtil.class) {
                if (instanse == null) {
                    instanse = new SipAppSpUtil();
                }
            }
        }
        return instanse;
    }

    public void setRingTone(SoundBean soundBean) {
        spUtils.put(KEY_RING_TONE, JSON.toJSONString(soundBean));
    }

    public SoundBean getRingTone() {
        // A null default tells an absent key apart from any stored JSON text.
        String string = spUtils.getString(KEY_RING_TONE, null);
        if (string != null) {
            SoundBean soundBean;
            try {
                soundBean = JSON.parseObject(string, SoundBean.class);
            } catch (Exception e) {
                // Unparseable stored JSON is replaced by the default, so the next read parses
                // cleanly.
                soundBean = getDefaultRingTone();
                setRingTone(soundBean);
            }
            return soundBean;
        } else {
            SoundBean soundBean = getDefaultRingTone();
            setRingTone(soundBean);
            return soundBean;
        }
    }

    public SoundBean getDefaultRingTone() {
        SoundBean soundBean = new SoundBean();
        // Needs LibraryCommonManager.appContext to be set before the first default is built.
        soundBean.setTitle(LibraryCommonManager.appContext.getResources().getString(R.string.system_default));
        soundBean.setUri(Settings.System.DEFAULT_RINGTONE_URI.toString());
        return soundBean;
    }

}
