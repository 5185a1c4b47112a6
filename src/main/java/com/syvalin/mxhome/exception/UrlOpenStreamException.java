/*
 * Checked exception wrapping a detail message, a cause, or both, passed straight to the matching
 * Exception constructor.
 */
package com.syvalin.mxhome.exception;

public class UrlOpenStreamException extends Exception {

    public UrlOpenStreamException(String detailMessage) {
        super(detailMessage);
    }

    public UrlOpenStreamException(Throwable throwable) {
        super(throwable);
    }

    public UrlOpenStreamException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
