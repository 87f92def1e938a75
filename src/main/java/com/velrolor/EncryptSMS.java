package com.velrolor;

/**
 * Lock for the SMS encryption users of the engine; GlobalSecurityEngine creates its singleton
 * under this class's monitor.
 */
public final class EncryptSMS {

    private EncryptSMS() {
    }
}
