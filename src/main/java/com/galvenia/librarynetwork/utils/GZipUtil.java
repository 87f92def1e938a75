package com.galvenia.librarynetwork.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Compression for uploads the server takes gzip-compressed (ServiceInfo.compressed_type 1).
 */
public class GZipUtil {

    /**
     * Gzips the UTF-8 bytes of text and returns them Base64-encoded (no line breaks), so they can
     * travel as a form value. Null or empty text is returned as given.
     */
    public static String compress(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
