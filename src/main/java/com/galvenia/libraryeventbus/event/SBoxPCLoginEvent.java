package com.galvenia.libraryeventbus.event;

/**
 * A PC login request from the sandbox. data is the JSON of the scanned login QR code.
 */
public class SBoxPCLoginEvent {

    public String data;
}
