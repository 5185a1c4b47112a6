package com.syvalin.mxhome.exception;

/**
 * Checked exception for bad server data; it declares no serialVersionUID.
 */
public class ServerDataException extends Exception {

    public ServerDataException(String detailMessage) {
        super(detailMessage);
    }

    public ServerDataException(Throwable throwable) {
        super(throwable);
    }
    
    public ServerDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
