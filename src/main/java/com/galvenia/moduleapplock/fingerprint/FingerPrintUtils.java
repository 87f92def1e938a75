/*
 * Static checks of whether the device is ready for fingerprint use, plus a lookup of a
 * ROM-specific fingerprint settings screen. supportFingerPrint combines the three single checks
 * (secure keyguard, detected hardware, enrolled fingerprints) into one answer. The separate
 * methods let a caller find out which condition failed. Every method gets its managers from the
 * given context on each call, so nothing is cached between calls.
 */
package com.galvenia.moduleapplock.fingerprint;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.galvenia.librarycommonui.utils.RomUtil;

public class FingerPrintUtils {

    /**
     * 当前设备是否支持指纹(硬件支持、有注册指纹、系统打开使用指纹开关)
     * @param mContext
     * @return
     */
    public static boolean supportFingerPrint(Context mContext){
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(mContext);
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);         // 手机安全设置里面是否启用指纹
        // Evaluation short-circuits in this order: secure keyguard, then hardware, then enrolled
        // fingerprints. For example, a phone with no secure lock screen returns false without the
        // fingerprint hardware being queried.
        return keyguardManager.isKeyguardSecure()&&fingerprintManagerCompat.isHardwareDetected() && fingerprintManagerCompat.hasEnrolledFingerprints();
    }

    /**
     * 是否当前硬件支持指纹
     * @param mContext
     * @return
     */
    public static boolean isHardwareSupport(Context mContext){
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mContext);
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * 当前设备是否录入指纹
     * @param mContext
     * @return
     */
    public static boolean isEnrolledFingerprints(Context mContext){
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mContext);
        return fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 手机安全设置里面是否启用指纹
     * @param mContext
     * @return
     */
    public static boolean isKeyguardSecure(Context mContext){
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return  keyguardManager.isKeyguardSecure();
    }

    /**
     * 指纹组件名称
     * @return
     */
    public static ComponentName fingerprintComponentName() {
        // Only EMUI and OPPO ROMs get a settings component; every other ROM gets null, so callers
        // must check for null before launching it.
        if (RomUtil.isEmui()) {
            return new ComponentName("com.android.settings",
                    "com.android.settings.fingerprint.FingerprintSettingsActivity");
        } else if (RomUtil.isOppo()) {
            return new ComponentName("com.coloros.fingerprint", "com.coloros.fingerprint.FingerLockActivity");
        }
        return null;
    }



}
