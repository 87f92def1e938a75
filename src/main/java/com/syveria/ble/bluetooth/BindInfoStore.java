/*
 * Persists a single bracelet binding record (mac, random number, reconnect flag) as "key=value;"
 * text in a file named bracelet_bindInfo under basePath. saveBindInfo rewrites the file,
 * loadBindInfo parses it back into a map, and deleteBindInfo removes it; all three are static and
 * share basePath and ensureBaseDir. basePath is fixed once, when the class loads, by
 * findStorageRoot, which scans the mount table for the storage root.
 */
package com.syveria.ble.bluetooth;

import android.os.Environment;
import android.text.TextUtils;

import com.syveria.ble.util.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class BindInfoStore {

    private static BindInfoStore instance;
    /**
     * Computed a single time during class initialisation by running a shell command, for example
     * "/mnt/sdcard/bracelet_7g33/" when the mount scan matches.
     */
    public static final String basePath = findStorageRoot() + "/bracelet_7g33/";

    /**
     * Double-checked locking: the second null test inside the lock keeps two racing threads from
     * both constructing an instance.
     */
    public static BindInfoStore getInstance() {
        if (instance == null)
            synchronized (BindInfoStore.class) {
                if (instance == null)
                    instance = new BindInfoStore();
            }
        return instance;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, then decodes with the platform
     * default charset.
     */
    private static String readStream(FileInputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int i = -1;
        while ((i = is.read(buffer)) != -1) {
            bo.write(buffer, 0, i);
        }
        bo.flush();
        bo.close();
        return bo.toString();
    }

    public static boolean saveBindInfo(String mac, int random,
                                       boolean reConnFlag) {
        // Nothing is written when external storage is not mounted; the method then returns false.
        if (isStorageMounted()) {
            ensureBaseDir();
            File file = new File(basePath, "bracelet_bindInfo");
            try {
                DebugLogger.error("BindInfo", file.getAbsolutePath() + "");
                // The old record is removed first so the file only ever holds the latest binding.
                if (file.exists())
                    file.delete();
                FileOutputStream fout = new FileOutputStream(file);
                // For mac "AA:BB", random 42 and true, this writes
                // "mac=AA:BB;random=42;reConnFlag=true", the format loadBindInfo splits apart.
                String s = "mac=" + mac + ";random=" + random + ";reConnFlag="
                        + reConnFlag;
                byte[] bytes = s.getBytes();
                fout.write(bytes);
                fout.flush();
                fout.close();
                return true;
            } catch (Exception e) {
                // Any exception while writing reports false to the caller.
                return false;
            }

        }
        return false;
    }

    private static void ensureBaseDir() {
        File basedir = new File(basePath);
        if (!basedir.exists()) {
            // mkdirs also creates missing parent folders of basePath.
            basedir.mkdirs();
        }
    }

    public static boolean deleteBindInfo() {
        if (isStorageMounted()) {
            try {
                File file = new File(basePath, "bracelet_bindInfo");
                if (file.exists()) {
                    file.delete();
                    DebugLogger.error("deleteBindFile", "yes");
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    private static boolean isStorageMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED) ? true : false;
    }

    // mac=...;random=...;reConnFlag=...
    public static Map<String, String> loadBindInfo() {
        // A missing file makes the FileInputStream constructor throw; the catch below logs it and
        // the method returns null.
        try {
            ensureBaseDir();
            File bindInfoFile = new File(basePath, "bracelet_bindInfo");

            FileInputStream is = new FileInputStream(bindInfoFile);
            String info;
            try {
                info = readStream(is);
            } finally {
                is.close();
            }
            // Each ";" part is kept only if it splits into exactly two pieces on "=", so a value
            // containing "=" is dropped. An empty file gives one empty item and thus an empty map.
            String[] items = info.split(";");
            // split drops trailing empty strings, so only content made entirely of ";" yields zero
            // items, which leads to the null return.
            if (items.length > 0) {
                Map<String, String> bindInfo = new HashMap<String, String>();
                for (int i = 0; i < items.length; i++) {
                    String s = items[i];
                    if (!TextUtils.isEmpty(s)) {
                        String[] kv = s.split("=");
                        if (kv != null && kv.length == 2) {
                            bindInfo.put(kv[0], kv[1]);
                        }
                    }
                }
                DebugLogger.error("bind info", bindInfo.toString());
                return bindInfo;
            }
        } catch (Exception e) {
            DebugLogger.error("", e.getMessage());
        }
        return null;
    }

    /**
     * Reads /proc/mounts through cat and looks for a line containing both "sdcard" and
     * ".android_secure". For "tmpfs /mnt/sdcard/.android_secure tmpfs ro 0 0", field 1 minus
     * "/.android_secure" gives "/mnt/sdcard". With no match or on any exception, it falls back to
     * Environment.getExternalStorageDirectory().
     */
    private static String findStorageRoot() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process proc = runtime.exec("cat /proc/mounts");
            BufferedInputStream in = new BufferedInputStream(
                    proc.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("sdcard") && line.contains(".android_secure")) {
                    String[] strs = line.split(" ");
                    if (strs != null && strs.length >= 5) {
                        reader.close();
                        proc.destroy();
                        return strs[1].replace("/.android_secure", "");
                    }
                }
                if (proc.waitFor() != 0) {
                    proc.exitValue();
                }

            }
            reader.close();
            in.close();
        } catch (Exception e) {
        }

        return Environment.getExternalStorageDirectory().getPath();
    }
}
