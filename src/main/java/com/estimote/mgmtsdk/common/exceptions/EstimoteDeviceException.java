/*
 * Device error with a fixed integer code; unlike the connection exceptions it extends
 * EstimoteException. The negative constants name the known codes, and the code stays readable as a
 * public field.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.common.exception.EstimoteException;

public class EstimoteDeviceException extends EstimoteException {
    /**
     * The predefined codes are all negative, from -1 to -4.
     */
    public static final int ERROR_CODE_BEACON_NOT_AUTHORIZED = -1;
    public static final int ERROR_CODE_BEACON_CONNECTION_FAILED = -2;
    public static final int ERROR_CODE_SERVER_GENERIC = -3;
    public static final int ERROR_CODE_INVALID_VALUE = -4;

    public final int errorCode;

    public EstimoteDeviceException(int errorCode) {
        this.errorCode = errorCode;
    }

    public EstimoteDeviceException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public EstimoteDeviceException(int errorCode, String message, Exception cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public EstimoteDeviceException(int errorCode, Exception cause) {
        // Without a message the code is formatted in, e.g. ERROR_CODE_SERVER_GENERIC gives "Error
        // code -3".
        super(String.format("Error code %d", errorCode), cause);
        this.errorCode = errorCode;
    }
}
