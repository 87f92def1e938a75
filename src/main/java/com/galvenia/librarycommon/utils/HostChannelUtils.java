/*
 * Holds two string constants whose values equal their own names.
 */
package com.galvenia.librarycommon.utils;

public class HostChannelUtils {
    public static final String scwzw = "scwzw";
    public static final String sxwzw = "sxwzw";
}
