package com.galvenia.moduleimui.widget.sortlist;

/**
 * Helpers for the pinyin spellings of A-Z lists.
 */
public class PingYinUtil {

    /**
     * Whether str is made of digits only, e.g. "3" or "010"; false for null or "".
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
