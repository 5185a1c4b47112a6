package com.syvalin.mxhome.exception;

/**
 * Checked exception for a request the server answered with an error status.
 */
public class ConnectionException extends Exception {
    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
