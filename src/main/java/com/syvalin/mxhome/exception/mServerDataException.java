package com.syvalin.mxhome.exception;

/**
 * Checked exception for bad server data; it declares no serialVersionUID.
 */
public class mServerDataException extends Exception {

    public mServerDataException(String detailMessage) {
        super(detailMessage);
    }

    public mServerDataException(Throwable throwable) {
        super(throwable);
    }
    
    public mServerDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
