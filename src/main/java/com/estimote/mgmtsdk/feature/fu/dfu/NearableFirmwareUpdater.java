/*
 * Stands in as the firmware updater for Nearables and does no update or check: both entry points
 * report an "Unsupported" error straight to the caller's callback, with no connection or firmware
 * work.
 */
package com.estimote.mgmtsdk.feature.fu.dfu;

import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.fu.FirmwareUpdater;

public class NearableFirmwareUpdater implements FirmwareUpdater {

    @Override
    public void updateFirmware(
            DeviceConnectionInternal connection,
            DeviceFirmware latestFirmware,
            DeviceConnection.FirmwareUpdateCallback callback) {

        // Fails immediately through onFailure, so callers get a single error callback and the
        // connection is left untouched.
        callback.onFailure(new DeviceConnectionException("Unsupported"));
    }

    @Override
    public void checkFirmware(
            DeviceId deviceId,
            DeviceFirmware latestFirmware,
            DeviceConnection.CheckFirmwareCallback callback) {

        // Check requests are answered through onError rather than onFailure, matching the check
        // callback's interface.
        callback.onError(new DeviceConnectionException("Unsupported"));
    }
}
