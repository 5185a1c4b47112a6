/*
 * Checked exception holding a detail message, a cause, or both, each passed unchanged to the
 * Exception constructor of the same shape.
 */
package com.syvalin.mxhome.exception;

public class NoChooseConfigException extends Exception {
	private static final long serialVersionUID = 4129484473858629773L;

	public NoChooseConfigException(String detailMessage) {
        super(detailMessage);
    }

    public NoChooseConfigException(Throwable throwable) {
        super(throwable);
    }
    
    public NoChooseConfigException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
