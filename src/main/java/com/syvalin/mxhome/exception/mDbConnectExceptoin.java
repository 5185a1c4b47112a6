package com.syvalin.mxhome.exception;

/**
 * Checked exception for a database connection failure; it declares no serialVersionUID.
 */
public class mDbConnectExceptoin extends Exception {

    public mDbConnectExceptoin(String detailMessage) {
        super(detailMessage);
    }

    public mDbConnectExceptoin(Throwable throwable) {
        super(throwable);
    }
    
    public mDbConnectExceptoin(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
