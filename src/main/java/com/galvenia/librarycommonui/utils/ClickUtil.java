/*
 * Throttles clicks to at most one accepted per 800 ms.
 */
package com.galvenia.librarycommonui.utils;

/**
 * @类描述:解决两次点击过快 都导致两次跳转的问题
 */

public class ClickUtil {
    private static long mLastClickTime = 0;

    public static synchronized boolean isFastClick() {
        long nowTime = System.currentTimeMillis();
        long timeD = nowTime - mLastClickTime;
        // A rejected click keeps the old timestamp. With the last click at 1000 ms, a click at
        // 1500 ms returns true, and a click at 1800 ms then passes. A difference of 0 is not
        // treated as fast.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        mLastClickTime = nowTime;
        return false;
    }

}
