package com.galvenia.librarycommon.cache;

import android.content.Context;

import com.galvenia.librarycommon.utils.FileIOUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A small file cache: one file per key in a named folder of the app's cache directory.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context, String cacheName) {
        return new ACache(new File(context.getCacheDir(), cacheName));
    }

    public void put(String key, String value) {
        if (value != null) {
            put(key, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void put(String key, byte[] value) {
        FileIOUtils.writeFileFromBytesByStream(fileOf(key), value);
    }

    /**
     * null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        byte[] bytes = getAsBinary(key);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * null when nothing is stored under the key.
     */
    public byte[] getAsBinary(String key) {
        return FileIOUtils.readFile2BytesByStream(fileOf(key).getAbsolutePath());
    }

    private File fileOf(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
