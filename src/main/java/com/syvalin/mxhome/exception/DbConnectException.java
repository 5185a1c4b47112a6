package com.syvalin.mxhome.exception;

/**
 * Checked exception for a database connection failure; it declares no serialVersionUID.
 */
public class DbConnectException extends Exception {

    public DbConnectException(String detailMessage) {
        super(detailMessage);
    }

    public DbConnectException(Throwable throwable) {
        super(throwable);
    }
    
    public DbConnectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
