/*
 * Four picker usage scenarios, kept as plain constants with no attached behavior.
 */
package com.galvenia.filepicker.constant;

/**
 * des：文件选择器多场景使用
 */
public enum PickerStatus {
    PICKER_SELECT,
    PICKER_MSG_SEND,
    PICKER_UNENCRYPTED,
    PICKER_ENCRYPTED
}
