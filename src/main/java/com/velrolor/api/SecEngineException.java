package com.velrolor.api;

import com.velrolor.SecurityEngineException;

/**
 * The exception the engine wrappers throw. It carries the status of the engine failure it
 * replaces, or a text of its own with the status UNKNOWN_STATUS.
 */
public class SecEngineException extends SecurityEngineException {

    /** Status of an exception made from a text alone. */
    public static final int UNKNOWN_STATUS = -1;

    public SecEngineException(int status) {
        super(status);
    }

    public SecEngineException(String message) {
        super(UNKNOWN_STATUS, message);
    }
}
