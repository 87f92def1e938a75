package com.galvenia.librarycommon.utils;

import java.util.regex.Pattern;

/**
 * Checks of user input. A null input is never valid and never has special characters.
 */
public class ValidateUtil {

    /**
     * Mainland mobile (1 and 10 digits), Hong Kong (8 digits) or Taiwan mobile (09 and 8
     * digits), matching the area codes offered at login.
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}|\\d{8}|09\\d{8}");
    private static final Pattern CODE = Pattern.compile("\\d{4,6}");
    private static final Pattern JOB_NUMBER = Pattern.compile("[A-Za-z0-9]{1,20}");
    private static final int PASSWORD_MIN = 6;
    /**
     * Characters refused in room names and notices: the markup characters of XML/HTML.
     */
    private static final String GROUP_BAN_CHARS = "<>&\"'\\";

    public static boolean validatePhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * At least 6 characters.
     */
    public static boolean validatePwd(String password) {
        return password != null && password.length() >= PASSWORD_MIN;
    }

    /**
     * The SMS verification code: 4 to 6 digits.
     */
    public static boolean validateCode(String code) {
        return code != null && CODE.matcher(code).matches();
    }

    /**
     * 1 to 20 letters or digits.
     */
    public static boolean validateJobNumber(String jobNumber) {
        return jobNumber != null && JOB_NUMBER.matcher(jobNumber).matches();
    }

    /**
     * Not blank and without special characters (see isExChar).
     */
    public static boolean validateNickname(String nickname) {
        return nickname != null && nickname.trim().length() > 0 && !isExChar(nickname);
    }

    /**
     * True when the text has a character other than a letter (of any script), a digit, a space,
     * "_" or "-", e.g. "张三" and "Tom Lee" have none, "Tom@" and emoji have one.
     */
    public static boolean isExChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ' && c != '_' && c != '-') {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text has one of the characters refused in room names and notices.
     */
    public static boolean isGroupbanEditChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (GROUP_BAN_CHARS.indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }
}
