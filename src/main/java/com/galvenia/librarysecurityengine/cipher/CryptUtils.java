package com.galvenia.librarysecurityengine.cipher;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.galvenia.librarycommon.LibraryCommonManager;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Local secrets of the app, bound to this device: the engine password kept in the user settings,
 * the database password and the app-lock value. Each is sealed with SM4-GCM under a key derived
 * (SM3) from the device's ANDROID_ID, the package name, what the secret is for and a salt, and
 * kept as Base64. A value that does not open gives "".
 */
public class CryptUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int NONCE = 12;

    /** n random letters and digits (ASCII, so getBytes() has n bytes). */
    public static String getStringRandom(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** The user's password sealed for this device (stored as the engine's random number). */
    public static String changePass(Context context, String password, String salt) {
        return seal(deviceKey(context, "pass", salt), password);
    }

    public static String decryptPass(Context context, String sealed, String salt) {
        return open(deviceKey(context, "pass", salt), sealed);
    }

    /** The database password sealed for this device and account. */
    public static String encryptRandomPass(String phone, String password) {
        return seal(deviceKey(LibraryCommonManager.appContext, "db", phone), password);
    }

    public static String decryptRandomPass(String phone, String sealed) {
        return open(deviceKey(LibraryCommonManager.appContext, "db", phone), sealed);
    }

    /** A value sealed for this device only. */
    public static String nativeEncrypt(Context context, String value) {
        return seal(deviceKey(context, "native", ""), value);
    }

    public static String nativeDecrypt(Context context, String sealed) {
        return open(deviceKey(context, "native", ""), sealed);
    }

    private static byte[] deviceKey(Context context, String purpose, String salt) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String material = "librarysecurityengine|" + purpose + "|" + (androidId != null ? androidId : "") + "|"
                + context.getPackageName() + "|" + (salt != null ? salt : "");
        byte[] in = material.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Arrays.copyOf(hash, 16);
    }

    private static String seal(byte[] key, String value) {
        if (value == null) {
            return "";
        }
        byte[] plain = value.getBytes(StandardCharsets.UTF_8);
        byte[] nonce = new byte[NONCE];
        RANDOM.nextBytes(nonce);
        GCMModeCipher gcm = GCMBlockCipher.newInstance(new SM4Engine());
        gcm.init(true, new AEADParameters(new KeyParameter(key), 128, nonce));
        byte[] out = new byte[NONCE + gcm.getOutputSize(plain.length)];
        System.arraycopy(nonce, 0, out, 0, NONCE);
        int n = gcm.processBytes(plain, 0, plain.length, out, NONCE);
        try {
            gcm.doFinal(out, NONCE + n);
        } catch (InvalidCipherTextException e) {
            return "";
        }
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String open(byte[] key, String sealed) {
        if (TextUtils.isEmpty(sealed)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            if (in.length < NONCE + 16) {
                return "";
            }
            GCMModeCipher gcm = GCMBlockCipher.newInstance(new SM4Engine());
            gcm.init(false, new AEADParameters(new KeyParameter(key), 128, Arrays.copyOf(in, NONCE)));
            byte[] out = new byte[gcm.getOutputSize(in.length - NONCE)];
            int n = gcm.processBytes(in, NONCE, in.length - NONCE, out, 0);
            n += gcm.doFinal(out, n);
            return new String(out, 0, n, StandardCharsets.UTF_8);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            return "";
        }
    }
}
