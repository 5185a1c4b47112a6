/*
 * Checked exception that only passes a detail message, a cause, or both to the matching Exception
 * constructors, so callers must catch or declare it.
 */
package com.syvalin.mxhome.exception;

public class ConnectionAuthenticationException extends Exception {
	private static final long serialVersionUID = -8953640607011219252L;

	public ConnectionAuthenticationException(String detailMessage) {
        super(detailMessage);
    }

    public ConnectionAuthenticationException(Throwable throwable) {
        super(throwable);
    }
    
    public ConnectionAuthenticationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
