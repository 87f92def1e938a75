/*
 * Holds one log level, fixed at construction since there is no setter, and has no post helper.
 */
package com.galvenia.libraryeventbus.event;

/**
 * Sets the pjsip log level.
 */
public class SetPjsipLogEvent {

    private int logLevel;

    public SetPjsipLogEvent(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
