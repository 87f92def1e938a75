/*
 * Hashes bytes, or the UTF-8 encoding of a string, with MD5; toMD5 encodes the text and delegates
 * to getMD5String, which formats the 16-byte digest.
 */
package com.galvenia.librarycommon.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class Md5Util {

    /**
     * null gives "".
     */
    public static String getMD5String(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the signed byte to an int in 0..255, so each byte yields exactly
                // two digits: -1 gives "ff", 10 gives "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * MD5 of the UTF-8 bytes; null gives "".
     */
    public static String toMD5(String text) {
        if (text == null) {
            return "";
        }
        return getMD5String(text.getBytes(StandardCharsets.UTF_8));
    }
}
