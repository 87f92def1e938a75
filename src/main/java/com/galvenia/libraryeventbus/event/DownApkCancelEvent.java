package com.galvenia.libraryeventbus.event;

/**
 * The user cancelled the APK download. Carries no data.
 */
public class DownApkCancelEvent {
}
