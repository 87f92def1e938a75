package com.galvenia.librarycommon.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * File operations. Methods taking a path treat null or "" as no file.
 */
public class FileUtils {

    private static File getFileByPath(String path) {
        return path == null || path.trim().length() == 0 ? null : new File(path);
    }

    public static boolean isFileExists(String path) {
        File file = getFileByPath(path);
        return file != null && file.exists();
    }

    /**
     * True when the directory exists afterwards; false when a file is in the way.
     */
    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createOrExistsDir(String path) {
        return createOrExistsDir(getFileByPath(path));
    }

    /**
     * True when the file exists afterwards, creating its parent directories as needed.
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a file; true when no file is left at that place. A directory is not deleted.
     */
    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    public static boolean deleteFile(String path) {
        return deleteFile(getFileByPath(path));
    }

    /**
     * Deletes a directory with everything in it; true when it is gone (or never existed).
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        return deleteAllInDir(dir) && dir.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteDir(getFileByPath(path));
    }

    /**
     * Deletes everything inside a directory and keeps the directory; true when it is empty
     * afterwards (or does not exist).
     */
    public static boolean deleteAllInDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) {
                        return false;
                    }
                } else if (file.isDirectory()) {
                    if (!deleteDir(file)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean deleteAllInDir(String path) {
        return deleteAllInDir(getFileByPath(path));
    }

    /**
     * Empties a file, creating it if needed; true on success.
     */
    public static boolean clearFileContent(File file) {
        if (!createOrExistsFile(file)) {
            return false;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file, false);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The file's size in bytes, or -1 when it is not a file.
     */
    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : -1;
    }

    /**
     * The total size in bytes of the files under a directory, or -1 when it is not a directory.
     */
    public static long getDirLength(String path) {
        File dir = getFileByPath(path);
        return dir != null && dir.isDirectory() ? dirLength(dir) : -1;
    }

    private static long dirLength(File dir) {
        long length = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                length += file.isDirectory() ? dirLength(file) : file.length();
            }
        }
        return length;
    }

    /**
     * The file's size for display, e.g. "512B", "1.5KB", "2.25MB"; "" when it is not a file.
     */
    public static String getFileSize(File file) {
        long length = getFileLength(file);
        if (length < 0) {
            return "";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = length;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + units[unit];
    }
}
