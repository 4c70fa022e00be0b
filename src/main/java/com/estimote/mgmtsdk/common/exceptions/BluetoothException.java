/*
 * Connection failure that carries a GATT error together with its raw integer code, with both also
 * shown in the message.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.connection.gatt.GattError;

public class BluetoothException extends DeviceConnectionException {

    private final GattError gattError;

    private final int errorCode;

    public BluetoothException(GattError error, int errorCode) {
        // Example: a GattError printed as X with code 133 gives the message "GATT status X code:
        // 133".
        super("GATT status " + error + " code: " + errorCode);
        gattError = error;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public GattError getGattError() {
        return gattError;
    }

}
