package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

/**
 * An exception indicating that the operation was unsuccessful because the device was not connected.
 */
public class NotConnectedException extends DeviceConnectionException {

    private ConfigurableDevice device;

    /**
     * device must not be null; reading its deviceId would throw NullPointerException.
     */
    public NotConnectedException(ConfigurableDevice device) {
        super("Not connected to " + device.deviceId);
        this.device = device;
    }

    public ConfigurableDevice getDevice() {
        return device;
    }
}
