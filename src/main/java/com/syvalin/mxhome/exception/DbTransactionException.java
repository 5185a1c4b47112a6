package com.syvalin.mxhome.exception;

/**
 * Checked exception for a database transaction failure; it declares no serialVersionUID.
 */
public class DbTransactionException extends Exception {

    public DbTransactionException(String detailMessage) {
        super(detailMessage);
    }

    public DbTransactionException(Throwable throwable) {
        super(throwable);
    }
    
    public DbTransactionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
