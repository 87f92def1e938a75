/*
 * Wraps the Luban compressor: a caller gets an instance from with(context), and compress passes
 * the path, a size threshold and the listener to Luban. Output goes to a Luban folder under the
 * app file path, and GIF files and empty paths are excluded from compression.
 */
package com.galvenia.librarycommon.utils;

import android.content.Context;
import android.text.TextUtils;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片压缩工具类
 */
public class ImageCompress {
    /**
     * Default value handed to Luban's ignoreBy when the caller gives no threshold.
     */
    private static final int IGNORE_BY_MAX = 100;

    private Context mContext;

    private ImageCompress(Context context) {
        mContext = context;
    }

    public static ImageCompress with(Context context) {
        return new ImageCompress(context);
    }

    public void compress(String filePath, OnCompressListener listener) {
        compress(filePath, IGNORE_BY_MAX, listener);
    }

    public void compress(String filePath, int ignoreSize, OnCompressListener listener) {
        Luban.with(mContext)
                .load(filePath)
                .ignoreBy(ignoreSize)
                .setTargetDir(getPath(mContext))
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false for an empty path or a path ending in .gif, in any
                        // letter case, keeps it out of compression.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(listener).launch();
    }

    public static String getPath(Context context) {
        // The folder is created if absent on every call, so it exists before Luban writes into it.
        String path = AppDirUtils.getAppFilePath(context) + "/Luban" ;
        FileUtils.createOrExistsDir(path);
        return path;
    }
}
