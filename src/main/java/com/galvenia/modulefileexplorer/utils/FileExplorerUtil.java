package com.galvenia.modulefileexplorer.utils;

import android.content.Context;
import android.os.storage.StorageManager;

import com.galvenia.librarycommon.logs.LogFinalUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class FileExplorerUtil {

    /**
     * Path of the first mounted storage that is (removable true) or is not (false) removable, e.g.
     * the SD card; null when there is none. The volume list is read through StorageManager's
     * hidden getVolumeList.
     */
    public static String getStoragePath(Context context, boolean removable) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = volumeClass.getMethod("getPath");
            Method isRemovable = volumeClass.getMethod("isRemovable");
            Method getState = volumeClass.getMethod("getState");
            Object volumes = getVolumeList.invoke(storageManager);
            int length = volumes == null ? 0 : Array.getLength(volumes);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(volumes, i);
                if ((Boolean) isRemovable.invoke(volume) == removable && "mounted".equals(getState.invoke(volume))) {
                    return (String) getPath.invoke(volume);
                }
            }
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }
}
