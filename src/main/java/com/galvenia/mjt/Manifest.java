/*
 * Permission name constants for use in code. Three of them share this app's package prefix, while
 * launchmjt uses a sandbox package prefix.
 */
package com.galvenia.mjt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galvenia.mjt.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.galvenia.mjt.permission.MIPUSH_RECEIVE";
        public static final String launchmjt = "com.galvenia.sanbox.launchmjt";
        public static final String send_key_change = "com.galvenia.mjt.send_key_change";
    }
}
