package com.syvalin.mxhome.exception;

/**
 * Checked exception for a database transaction failure; it declares no serialVersionUID.
 */
public class mDbTranactionException extends Exception {

    public mDbTranactionException(String detailMessage) {
        super(detailMessage);
    }

    public mDbTranactionException(Throwable throwable) {
        super(throwable);
    }
    
    public mDbTranactionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
