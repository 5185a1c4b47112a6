/*
 * Checked exception that can be thrown bare or with a message, a cause, or both; the empty
 * constructor implicitly calls Exception's no-argument constructor.
 */
package com.syvalin.mxhome.exception;

public class NoTableException extends Exception {
	private static final long serialVersionUID = 4129484473858629773L;

	public NoTableException() {
    }
	
	public NoTableException(String detailMessage) {
        super(detailMessage);
    }

    public NoTableException(Throwable throwable) {
        super(throwable);
    }
    
    public NoTableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
