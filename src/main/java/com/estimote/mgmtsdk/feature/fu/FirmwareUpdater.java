/*
 * Declares the two firmware operations on a device: checking its installed firmware against the
 * cloud's current release, and updating it over a connection. Each operation reports its outcome
 * through the supplied callback.
 */
package com.estimote.mgmtsdk.feature.fu;

import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;

public interface FirmwareUpdater {

    void updateFirmware(DeviceConnectionInternal connection,
                        DeviceFirmware currentDeviceFirmware,
                        DeviceConnection.FirmwareUpdateCallback callback);

    void checkFirmware(DeviceId deviceId,
                       DeviceFirmware currentDeviceFirmware,
                       DeviceConnection.CheckFirmwareCallback callback);

}
