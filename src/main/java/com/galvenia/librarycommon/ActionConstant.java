/*
 * Shared string constants: two intent action names and one key for passing an app package name.
 */
package com.galvenia.librarycommon;

public class ActionConstant {
    public static final String ACTION_QRCODERESULT = "com.galvenia.olymsanbox.qrcoderesult";
    public static final String ACTION_APPLOCKSETUP = "com.galvenia.olymsanbox.applocksetup";
    public static final String APP_PACKAGE_NAME = "APP_PACKAGE_NAME";
}
