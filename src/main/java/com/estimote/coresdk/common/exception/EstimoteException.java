/*
 * Base SDK exception; extending RuntimeException means callers are not forced to declare or catch
 * it.
 */
package com.estimote.coresdk.common.exception;

/**
 * Base class for Estimote SDK exceptions.
 */
public class EstimoteException extends RuntimeException {

    public EstimoteException() {
        super();
    }

    public EstimoteException(String detailMessage) {
        super(detailMessage);
    }

    public EstimoteException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
