package com.galvenia.libraryeventbus.event;

/**
 * Sandbox logout: the main screen logs the current user out. Carries no data.
 */
public class BoxLogoutEvent {
}
