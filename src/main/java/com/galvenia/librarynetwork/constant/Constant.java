/*
 * Shared compile-time constants: an int watershed value and a room id string.
 */
package com.galvenia.librarynetwork.constant;

public class Constant {

    public static final int LAYOUT_MANAGER_WATERSHED = 4;

    public static final String ID_MUC_ROOM = "10005";
}
