/*
 * Checked exception that carries a detail message, an underlying cause, or both, handing each
 * straight to the matching Exception constructor; callers must catch or declare it.
 */
package com.syvalin.mxhome.exception;

public class ConnectionUnavailableException extends Exception {
	private static final long serialVersionUID = -4610607594776171179L;

	public ConnectionUnavailableException(String detailMessage) {
        super(detailMessage);
    }

    public ConnectionUnavailableException(Throwable throwable) {
        super(throwable);
    }
    
    public ConnectionUnavailableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
