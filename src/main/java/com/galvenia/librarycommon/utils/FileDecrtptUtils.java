package com.galvenia.librarycommon.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.SharedPreferencesUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a locally encrypted file (a 16-byte IV followed by AES/CBC/PKCS5 data) with the key
 * that the viewer screens store, Base64-encoded, under SharedPreferencesUtils.RAW_RENDOMENNUMBER.
 */
public class FileDecrtptUtils {

    /**
     * The plain bytes, or null when the key is missing or not 16 bytes, the file cannot be read,
     * or decryption fails.
     */
    public static byte[] getDecrtptFile(Context context, String path) {
        try {
            String keyBase64 = SharedPreferencesUtils.getString(context, SharedPreferencesUtils.RAW_RENDOMENNUMBER, null);
            if (TextUtils.isEmpty(keyBase64)) {
                return null;
            }
            byte[] key = Base64.decode(keyBase64);
            byte[] data = FileIOUtils.readFile2BytesByStream(path);
            if (key == null || key.length != 16 || data == null || data.length < 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            return null;
        }
    }
}
