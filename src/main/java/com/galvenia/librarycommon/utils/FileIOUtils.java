package com.galvenia.librarycommon.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading and writing whole files. Writers replace the file and create its directories; they
 * return false on any failure.
 */
public class FileIOUtils {

    public static boolean createOrExistsDir(File dir) {
        return FileUtils.createOrExistsDir(dir);
    }

    /**
     * Copies the stream into the file and closes the stream; a null stream gives false.
     */
    public static boolean writeFileFromIS(String path, InputStream is) {
        if (is == null || path == null) {
            closeQuietly(is);
            return false;
        }
        File file = new File(path);
        if (!FileUtils.createOrExistsFile(file)) {
            closeQuietly(is);
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * null bytes give false.
     */
    public static boolean writeFileFromBytesByStream(File file, byte[] bytes) {
        if (file == null || bytes == null || !FileUtils.createOrExistsFile(file)) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, false);
            os.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * Writes the text as UTF-8; null text gives false.
     */
    public static boolean writeFileFromString(File file, String content) {
        if (content == null) {
            return false;
        }
        return writeFileFromBytesByStream(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The file's text as UTF-8, or null when it is not a readable file.
     */
    public static String readFile2String(File file) {
        byte[] bytes = readFile2Bytes(file);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The file's bytes, or null when it is not a readable file.
     */
    public static byte[] readFile2BytesByStream(String path) {
        return path == null ? null : readFile2Bytes(new File(path));
    }

    private static byte[] readFile2Bytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
