/*
 * Shared strings: a slash-wrapped preview folder segment and an SM9 file suffix.
 */
package com.galvenia.filepicker.constant;

public class FilePickerConstant {
    public static final String TEMP_PATH_ENCRYPT_PREVIEW = "/tempPathEncryptPreview/";       //加密预览文件临时路径
    public static final String SM9_NEW_TAG = ".SM9";
}
