/*
 * Checked exception carrying a detail message, a cause, both, or neither; the no-argument
 * constructor leaves message and cause null, as Exception's own no-argument constructor does.
 */
package com.syvalin.mxhome.exception;

public class NoEnableProviderException extends Exception {
	private static final long serialVersionUID = 4129484473858629773L;

	public NoEnableProviderException(String detailMessage) {
        super(detailMessage);
    }

    public NoEnableProviderException(Throwable throwable) {
        super(throwable);
    }
    
    public NoEnableProviderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public NoEnableProviderException() {
    	super();
    }
}
