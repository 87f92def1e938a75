/*
 * Numeric thresholds compared against ApplogConfig.applogLevel by Applog's info methods.
 */
package com.galvenia.librarycommon.logs;

public class ApplogLevel {
    public static final int LEVEL_NORMAL = 10; // 全部打印
    public static final int LEVEL_IMPORTANT = 5; // 只打印重要的
}
