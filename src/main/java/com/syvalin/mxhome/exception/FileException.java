package com.syvalin.mxhome.exception;

/**
 * Checked exception for a file operation failure; it declares no serialVersionUID.
 */
public class FileException extends Exception {

    public FileException(String detailMessage) {
        super(detailMessage);
    }

    public FileException(Throwable throwable) {
        super(throwable);
    }
    
    public FileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
