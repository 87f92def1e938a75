package com.galvenia.librarysecurityengine.sp;

import android.text.TextUtils;
import android.util.Base64;

import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.librarysecurityengine.config.SecurityEngineUserConfig;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The account's key for files kept encrypted on the device (16 bytes, AES): made once per
 * account, stored in the user settings as a CMS string for the account itself, so it can be read
 * only while the account is logged in to the engine.
 */
public class FileSpUtils {

    private static final String KEY_FILE_RANDOM_NUMBER = "key_file_random_number_";

    private static volatile FileSpUtils instanse;
    private final SPUtils spUtils = new SPUtils(SPManager.USER_SP_NAME);
    private final Map<String, byte[]> keys = new HashMap<>();

    private FileSpUtils() {
    }

    public static FileSpUtils getInstanse() {
        if (instanse == null) {
            synchronized (FileSpUtils.class) {
                if (instanse == null) {
                    instanse = new FileSpUtils();
                }
            }
        }
        return instanse;
    }

    /**
     * The current account's file key; null without an account, or while its stored key cannot be
     * opened (engine not logged in).
     */
    public synchronized byte[] getKeyFileReandomNumber() {
        SecurityEngineUserConfig user = LibrarySecurityEngineManager.userConfig;
        if (user == null || TextUtils.isEmpty(user.phone)) {
            return null;
        }
        byte[] key = keys.get(user.phone);
        if (key != null) {
            return key.clone();
        }
        String name = KEY_FILE_RANDOM_NUMBER + user.phone;
        String stored = spUtils.getString(name, "");
        if (!TextUtils.isEmpty(stored)) {
            String encoded = EngineUtils.getInstance().decryptCms(user.phone, stored);
            if (TextUtils.isEmpty(encoded)) {
                return null;
            }
            key = Base64.decode(encoded, Base64.NO_WRAP);
        } else {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
            try {
                spUtils.put(name, EngineUtils.getInstance().cryptCms(user.phone, user.phone,
                        Base64.encodeToString(key, Base64.NO_WRAP)));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        keys.put(user.phone, key);
        return key.clone();
    }
}
