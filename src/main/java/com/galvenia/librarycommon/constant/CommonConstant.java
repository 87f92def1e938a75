/*
 * Holds shared constants. Size limits are byte counts: for example, 1024 * 1024 * 50 = 52,428,800
 * bytes.
 */
package com.galvenia.librarycommon.constant;

public class CommonConstant {
    public static final String INTENT_FILED_RAW_ReandomNumber = "raw_ReandomNumber";

    public static final int MAX_FILE_SIZE = 1024 * 1024 * 50; // 文件最大50m

    public static final int MAX_VIDEO_PREVIEW_SIZE = 1024 * 1024 * 150; // 视频预览最大150mb

    public static final int HARDCODER_TIMEOUT = 5000;
}
