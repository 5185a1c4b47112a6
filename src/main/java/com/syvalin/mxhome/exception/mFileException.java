package com.syvalin.mxhome.exception;

/**
 * Checked exception for a file operation failure; it declares no serialVersionUID.
 */
public class mFileException extends Exception {

    public mFileException(String detailMessage) {
        super(detailMessage);
    }

    public mFileException(Throwable throwable) {
        super(throwable);
    }
    
    public mFileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
