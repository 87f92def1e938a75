package com.galvenia.librarycommon.utils;

/**
 * 将号码解析成加密、比较所用的号码
 */
public class PhoneNumberUtil {

    /**
     * Removes spaces and "-", then the mainland prefix "+86" or "0086", or "86" before an
     * 11-digit mobile number: "+86 138-0013-8000" gives "13800138000". Other characters (such as
     * the "*" of an encrypted number) and other country codes are kept. null gives "".
     */
    public static String parse(String number) {
        if (number == null) {
            return "";
        }
        String result = number.replaceAll("[\\s-]", "");
        if (result.startsWith("+86")) {
            result = result.substring(3);
        } else if (result.startsWith("0086")) {
            result = result.substring(4);
        } else if (result.length() == 13 && result.matches("861\\d{10}")) {
            result = result.substring(2);
        }
        return result;
    }
}
