/*
 * Connection failure for authorization problems; fromCloudException in DeviceConnectionException
 * raises it when the cloud answers 401.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class DeviceAuthenticationException
        extends DeviceConnectionException {

    public DeviceAuthenticationException() {
    }

    public DeviceAuthenticationException(String message) {
        super(message);
    }

    public DeviceAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceAuthenticationException(Throwable cause) {
        super(cause);
    }
}
