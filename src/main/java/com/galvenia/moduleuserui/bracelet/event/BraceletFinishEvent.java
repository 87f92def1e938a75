package com.galvenia.moduleuserui.bracelet.event;

/**
 * Asks the running bracelet service to power the bracelet card off and disconnect.
 */
public class BraceletFinishEvent {
}
