package com.galvenia.libraryeventbus.event;

/**
 * The network connection came up or went down.
 */
public class NetworkChangeEvent {

    private boolean isConnected;

    public NetworkChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
