/*
 * Connection failure for a device that the cloud reports does not belong to the user; the device
 * id is kept.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.recognition.utils.DeviceId;

public class NotOwnerException extends DeviceConnectionException {

    private final DeviceId deviceId;

    public NotOwnerException(DeviceId deviceId) {
        super("Device " + deviceId.toString() + " does not belong to user.");
        this.deviceId = deviceId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }
}
