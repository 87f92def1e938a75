/*
 * Lazily created singleton that keeps the gesture-lock state. The enable flag and error count live
 * in the shared app preferences file. The gesture and its "e" and "d" variants live in files named
 * after ModuleAppLockManager.mGesturePassOldName. Writes encrypt in two layers, first cryptCms
 * keyed by the user's phone and then nativeEncrypt, and reads undo them in reverse order. An empty
 * value deletes both the old-name and the new-name file.
 */
package com.galvenia.moduleapplock.sp;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.librarysecurityengine.cipher.CryptUtils;
import com.galvenia.moduleapplock.ModuleAppLockManager;

import java.io.File;

public class AppLockAppSpUtil {

    /**
     * Volatile is required for the double-checked locking below, so no thread sees a partly built
     * instance.
     */
    private static volatile AppLockAppSpUtil instanse = null;

    /**
     * setGestureErrorCount stores any value; it does not check it against this limit.
     */
    public static final int MAX_ERROR_COUNT = 5;

    private static final String KEY_APPLOCK_GESTURE_ENABLE = "applock_gesture_enable";
    private static final String KEY_GESTURE_ERROR_COUNT = "gesture_error_count";

    /**
     * Appended to both base file names, e.g. mGesturePassOldName + "e", so each variant has its
     * own pair of files.
     */
    private static final String SUFFIX_ERROR = "e";

    private static final String SUFFIX_DESTROY = "d";


    public static AppLockAppSpUtil getInstanse() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both passed it from building two instances.
        if (instanse == null) {
            synchronized (AppLockAppSpUtil.class) {
                if (instanse == null) {
                    instanse = new AppLockAppSpUtil();
                }
            }
        }
        return instanse;
    }

    private SPUtils spUtils;

    private AppLockAppSpUtil() {
        // The keys share the app-wide preferences file with other settings, so their names must
        // not clash.
        spUtils = new SPUtils(SPManager.APP_SP_NAME);
    }

    public void setApplockGestureEnable(boolean value) {
        spUtils.put(KEY_APPLOCK_GESTURE_ENABLE, value);
    }

    public boolean getApplockGestureenable() {
        return spUtils.getBoolean(KEY_APPLOCK_GESTURE_ENABLE, false);
    }

    public void setApplockGesture(String value) {
        Applog.systemOut("-------setApplockGesture--- ");
        // The value must not be null, because equals is called on it. An empty string means clear,
        // not store.
        if (!value.equals("")) {
            try {
                // The phone is passed twice here but only once to decryptCms, so reads work only
                // while userConfig.phone matches the one used at write time.
                String cryValue = EngineUtils.getInstance().cryptCms(LibrarySecurityEngineManager.userConfig.phone, LibrarySecurityEngineManager.userConfig.phone, value);
                cryValue = CryptUtils.nativeEncrypt(LibraryCommonManager.appContext, cryValue);
                // Only the old-name file is ever written; the new-name file is only deleted on
                // clear.
                FileIOUtils.writeFileFromString(new File(ModuleAppLockManager.mGesturePassOldName), cryValue);
            } catch (Exception e) {
                e.printStackTrace();
                LogFinalUtils.logForException(e);
            }
        } else {
            FileUtils.deleteFile(new File(ModuleAppLockManager.mGesturePassOldName));
            FileUtils.deleteFile(new File(ModuleAppLockManager.mGesturePassNewName));
        }
    }

    public String getApplockGesture() {
        try {
            String str = FileIOUtils.readFile2String(new File(ModuleAppLockManager.mGesturePassOldName));
            // Empty content skips both decryption steps and is returned as "".
            if (!str.equals("")) {
                str = CryptUtils.nativeDecrypt(LibraryCommonManager.appContext, str);
                str = EngineUtils.getInstance().decryptCms(LibrarySecurityEngineManager.userConfig.phone, str);
            }
            Applog.systemOut("------getApplockGesture--- ");
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }
        return "";
    }


    /**
     * Same scheme as setApplockGesture, but uses the "e" file, and failures are only logged, not
     * printed.
     */
    public void setErrorApplockGesture(String value) {
        Applog.systemOut("-------setErrorApplockGesture--- ");
        if (!value.equals("")) {
            try {
                String cryValue = EngineUtils.getInstance().cryptCms(LibrarySecurityEngineManager.userConfig.phone, LibrarySecurityEngineManager.userConfig.phone, value);
                cryValue = CryptUtils.nativeEncrypt(LibraryCommonManager.appContext, cryValue);
                FileIOUtils.writeFileFromString(new File(ModuleAppLockManager.mGesturePassOldName + SUFFIX_ERROR), cryValue);
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
            }
        } else {
            FileUtils.deleteFile(new File(ModuleAppLockManager.mGesturePassOldName + SUFFIX_ERROR));
            FileUtils.deleteFile(new File(ModuleAppLockManager.mGesturePassNewName + SUFFIX_ERROR));
        }
    }

    /**
     * Reads the "e" file back the same way getApplockGesture reads the base file.
     */
    public String getErrorApplockGesture() {
        try {
            String str = FileIOUtils.readFile2String(new File(ModuleAppLockManager.mGesturePassOldName + SUFFIX_ERROR));
            if (!str.equals("")) {
                str = CryptUtils.nativeDecrypt(LibraryCommonManager.appContext, str);
                str = EngineUtils.getInstance().decryptCms(LibrarySecurityEngineManager.userConfig.phone, str);
            }
            Applog.systemOut("------getErrorApplockGesture--- ");
            return str;
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
        return "";
    }


    /**
     * Same scheme again, but for the "d" file.
     */
    public void setDestroyApplockGesture(String value) {
        Applog.systemOut("-------setDestroyApplockGesture--- ");
        if (!value.equals("")) {
            try {
                String cryValue = EngineUtils.getInstance().cryptCms(LibrarySecurityEngineManager.userConfig.phone, LibrarySecurityEngineManager.userConfig.phone, value);
                cryValue = CryptUtils.nativeEncrypt(LibraryCommonManager.appContext, cryValue);
                FileIOUtils.writeFileFromString(new File(ModuleAppLockManager.mGesturePassOldName + SUFFIX_DESTROY), cryValue);
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
            }
        } else {
            FileUtils.deleteFile(new File(ModuleAppLockManager.mGesturePassOldName + SUFFIX_DESTROY));
            FileUtils.deleteFile(new File(ModuleAppLockManager.mGesturePassNewName + SUFFIX_DESTROY));
        }
    }

    /**
     * Returns "" both when the "d" file is empty and when decryption fails.
     */
    public String getDestroyApplockGesture() {
        try {
            String str = FileIOUtils.readFile2String(new File(ModuleAppLockManager.mGesturePassOldName + SUFFIX_DESTROY));
            if (!str.equals("")) {
                str = CryptUtils.nativeDecrypt(LibraryCommonManager.appContext, str);
                str = EngineUtils.getInstance().decryptCms(LibrarySecurityEngineManager.userConfig.phone, str);
            }
            Applog.systemOut("------getDestroyApplockGesture--- ");
            return str;
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
        return "";
    }


    /**
     * Stored in plain form in preferences, unlike the gesture files.
     */
    public void setGestureErrorCount(int value) {
        spUtils.put(KEY_GESTURE_ERROR_COUNT, value);
    }

    public int getGestureErrorCount() {
        // Returns 0 when no count has been stored yet.
        return spUtils.getInt(KEY_GESTURE_ERROR_COUNT, 0);
    }


}
