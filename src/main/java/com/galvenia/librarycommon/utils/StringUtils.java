package com.galvenia.librarycommon.utils;

import java.util.List;

public class StringUtils {

    /**
     * The first count characters, or the whole text when it is shorter; null gives "".
     */
    public static String subForeString(String text, int count) {
        if (text == null) {
            return "";
        }
        return text.length() <= count ? text : text.substring(0, count);
    }

    /**
     * The last count characters, or the whole text when it is shorter; null gives "".
     */
    public static String subLastString(String text, int count) {
        if (text == null) {
            return "";
        }
        return text.length() <= count ? text : text.substring(text.length() - count);
    }

    /**
     * The items' String.valueOf joined with separator, e.g. [1, 2, 3] and "," give "1,2,3".
     */
    public static String listToString(List list, String separator) {
        StringBuilder builder = new StringBuilder();
        if (list == null) {
            return "";
        }
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
