/*
 * Shared string keys, one for a file bean and one for a file path.
 */
package com.galvenia.moduleimui;

public class Constants {

    public static final String EXTRA_FILE_BEAN = "fileBean";
    public static final String EXTRA_FILE_PATH = "file_path";
}
