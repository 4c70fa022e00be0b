/*
 * Connection failure for a device that the operation does not support.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class UnsupportedDeviceException extends DeviceConnectionException {

    public UnsupportedDeviceException(String message) {
        super(message);
    }

}
