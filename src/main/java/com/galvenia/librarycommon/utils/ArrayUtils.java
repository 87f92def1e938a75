package com.galvenia.librarycommon.utils;

import java.util.regex.Pattern;

public class ArrayUtils {

    /**
     * A whole text that is a phone number: an optional "+", then 5 to 20 digits, which may be
     * split by spaces or "-".
     */
    private static final Pattern NUMBER = Pattern.compile("\\+?\\d[\\d -]*\\d");

    /**
     * The number when the whole text (trimmed) is a phone number, with spaces and "-" removed,
     * e.g. " 138-0013 8000 " gives "13800138000". Any other text, or null, gives "".
     */
    public static String checkNum(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        if (!NUMBER.matcher(trimmed).matches()) {
            return "";
        }
        String number = trimmed.replace(" ", "").replace("-", "");
        int digits = number.startsWith("+") ? number.length() - 1 : number.length();
        if (digits < 5 || digits > 20) {
            return "";
        }
        return number;
    }
}
