package com.galvenia.librarycommon.utils;

import java.io.File;

/**
 * Base64 without line breaks.
 */
public class Base64 {

    /**
     * null gives null.
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Accepts text with or without line breaks; throws IllegalArgumentException for bad Base64.
     * null gives null.
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    /**
     * The file's bytes in Base64, or "" when the file cannot be read.
     */
    public static String fileToBase64(String path) {
        byte[] data = FileIOUtils.readFile2BytesByStream(path);
        if (data == null) {
            return "";
        }
        return encode(data);
    }
}
