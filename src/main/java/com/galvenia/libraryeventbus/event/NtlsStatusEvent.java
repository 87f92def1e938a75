package com.galvenia.libraryeventbus.event;

/**
 * Whether the NTLS secure channel is up. The main screen reads the public field from a sticky
 * subscriber, so it must be posted with EventBusUtil.postSticky.
 */
public class NtlsStatusEvent {

    public boolean ntlsStatus;
}
