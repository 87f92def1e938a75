package com.galvenia.moduleuserui.bracelet.event;

/**
 * Asks the running bracelet service to scan and connect again.
 */
public class BraceleteAgainEvent {
}
