/*
 * Keeps app-wide settings in the store named SPManager.APP_SP_NAME through one lazily created
 * singleton, and every getter returns a fixed default when its key is absent. The database
 * password is made once for each phone and domain pair as a random 32-character string, stored
 * encrypted with the phone, and decrypted on later reads. The notification sound is kept as JSON
 * and is rebuilt from the system default, then saved, when it is missing or fails to parse.
 */
package com.galvenia.mjt.sp;

import android.media.RingtoneManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;
import com.galvenia.libraryeventbus.bean.SoundBean;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.cipher.CryptUtils;
import com.galvenia.mjt.R;

public class FullAppSpUtil {

    private static final String TAG = FullAppSpUtil.class.getSimpleName();

    private static final String KEY_PERMISSION_FIRST = "permission_first";
    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_DB_PASSWORD = "password_db";
    private static final String KEY_GOOGLE_TOKEN = "key_google_token";
    private static final String KEY_VIBRATE_ENABLE = "vibrate_enable";
    private static final String KEY_SOUND_ENABLE = "sound_enable";
    private static final String KEY_NOTIFICATION_SOUND = "notificaiton_sound";
    private static final String APP_VERSION = "app_version";
    private static final String KEY_SHOW_APPLOCK_DIALOG = "show_applock_dialog";
    private static final String KEY_SHOW_KEEPLIVE = "show_keeplive";
    private static final String KEY_SHOULD_DESTROY = "should_destroy";
    /**
     * volatile makes the instance built inside the lock visible to threads that read it in the
     * unlocked first check.
     */
    private static volatile FullAppSpUtil instanse = null;
    private SPUtils spUtils = new SPUtils(SPManager.APP_SP_NAME);

    private FullAppSpUtil() {
    }

    public static FullAppSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (FullAppSpUtil.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instanse == null) {
                    instanse = new FullAppSpUtil();
                }
            }
        }
        return instanse;
    }

    public void setPermissionFirst(boolean permissionFirst) {
        spUtils.put(KEY_PERMISSION_FIRST, permissionFirst);
    }

    public boolean getPermissionFirst() {
        // Reads true until setPermissionFirst(false) has been stored.
        return spUtils.getBoolean(KEY_PERMISSION_FIRST, true);
    }


    public void setFirstStart(boolean firstStart) {
        spUtils.put(KEY_FIRST_START, firstStart);
    }

    public boolean getFirstStart() {
        return spUtils.getBoolean(KEY_FIRST_START, true);
    }

    public String getDBPassword() {
        // An empty string marks that no password exists yet for the current phone and domain.
        String encrpPassword = spUtils.getString(getDBPasswordKeyName(), "");
        if (!encrpPassword.equals("")) {
            // Decrypts with the current phone, the same input that was used to encrypt in the else
            // branch.
            String newPass2 = CryptUtils.decryptRandomPass(NetworkUserSpUtil.getInstanse().getPhone(), encrpPassword);
            return newPass2;
        } else {
            // A new 32-character random string is generated only when no stored value exists.
            String password1 = CryptUtils.getStringRandom(32);
            String encrpPassword2 = CryptUtils.encryptRandomPass(NetworkUserSpUtil.getInstanse().getPhone(), password1);
            // Saved before returning, so the next call decrypts this same password instead of
            // making a new one.
            spUtils.put(getDBPasswordKeyName(), encrpPassword2);
            return password1;
        }
    }

    private String getDBPasswordKeyName() {
        // For example, phone p and domain d give the key p_d_password_db, so each account has its
        // own entry.
        return NetworkUserSpUtil.getInstanse().getPhone() + "_" + NetworkUserSpUtil.getInstanse().getUserDomain() + "_" + KEY_DB_PASSWORD;
    }


    public void setGoogleToken(String token) {
        spUtils.put(KEY_GOOGLE_TOKEN, token);
    }

    public String getGoogleToken() {
        return spUtils.getString(KEY_GOOGLE_TOKEN, "");
    }

    public void setVibrateEnable(boolean vibrateEnable) {
        spUtils.put(KEY_VIBRATE_ENABLE, vibrateEnable);
    }

    public boolean getVibrateEnable() {
        return spUtils.getBoolean(KEY_VIBRATE_ENABLE, true);
    }

    public void setSoundEnable(boolean soundEnable) {
        spUtils.put(KEY_SOUND_ENABLE, soundEnable);
    }

    public boolean getSoundEnable() {
        return spUtils.getBoolean(KEY_SOUND_ENABLE, true);
    }

    public void setNotificationSound(SoundBean soundBean) {
        // Stored as a JSON string, which getNotificationSound parses back into a SoundBean.
        spUtils.put(KEY_NOTIFICATION_SOUND, JSON.toJSONString(soundBean));
    }

    public void setAppVersion(String appVersion) {
        spUtils.put(APP_VERSION, appVersion);
    }

    public String getAppVersion() {
        return spUtils.getString(APP_VERSION, "");
    }

    public boolean getShowAppLock() {
        return spUtils.getBoolean(KEY_SHOW_APPLOCK_DIALOG, true);
    }

    public void setShowAppLock(boolean isShow) {
        spUtils.put(KEY_SHOW_APPLOCK_DIALOG, isShow);
    }

    public SoundBean getNotificationSound() {
        // A null default tells "never stored" apart from a stored value.
        String soundBeanStr = spUtils.getString(KEY_NOTIFICATION_SOUND, null);
        if (soundBeanStr != null) {
            SoundBean soundBean;
            try {
                soundBean = JSON.parseObject(soundBeanStr, SoundBean.class);
            } catch (Exception e) {
                soundBean = getDefaultNotificationSound();
                setNotificationSound(soundBean);
            }
            return soundBean;
        } else {
            SoundBean soundBean = getDefaultNotificationSound();
            setNotificationSound(soundBean);
            return soundBean;
        }
    }

    public SoundBean getDefaultNotificationSound() {
        SoundBean soundBean = new SoundBean();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title comes from a string resource through the shared application context, so that
        // context must be set before this is called.
        soundBean.setTitle(LibraryCommonManager.appContext.getResources().getString(R.string.system_default));
        soundBean.setUri(uri.toString());
        return soundBean;
    }

    public void setKeepLive(boolean showKeepLive) {
        spUtils.put(KEY_SHOW_KEEPLIVE, showKeepLive);
    }

    public boolean getKeepLive() {
        return spUtils.getBoolean(KEY_SHOW_KEEPLIVE, true);
    }

    public void setShouldDestroy(boolean shouldDestroy) {
        spUtils.put(KEY_SHOULD_DESTROY, shouldDestroy);
    }

    public boolean getShouldDestroy() {
        // Defaults to false, unlike the boolean getters above, which default to true.
        return spUtils.getBoolean(KEY_SHOULD_DESTROY, false);
    }

}
