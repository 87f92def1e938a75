package com.velrolor;

/**
 * An engine failure with its status code. The message is the user text that
 * SecurityEngineExceptionData holds for the status (loaded from the ErrorMsg.xml asset), so it can
 * be shown as it is.
 */
public class SecurityEngineException extends Exception {

    private final int status;

    public SecurityEngineException(int status) {
        super(SecurityEngineExceptionData.getInstance().getMessage(status));
        this.status = status;
    }

    protected SecurityEngineException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
